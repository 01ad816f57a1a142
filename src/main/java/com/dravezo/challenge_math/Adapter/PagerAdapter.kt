/*
 * Supplies ViewPager pages from a list of FragmentsViewPager entries, each holding the fragment
 * and tab title for one index. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT means only the visible page's
 * fragment reaches RESUMED, while the others stop at STARTED.
 */
package com.dravezo.challenge_math.Adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.dravezo.challenge_math.Encapsulation.FragmentsViewPager

class PagerAdapter(
    private val arrayFragment: ArrayList<FragmentsViewPager>,
    fragmentManger: FragmentManager
) :
    FragmentStatePagerAdapter(fragmentManger, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


    override fun getItem(position: Int): Fragment {

        // Returns the fragment instance stored in the list instead of creating a new one, so each
        // page reuses the same object.
        return arrayFragment[position].fragment

    }

    override fun getCount(): Int {

        return arrayFragment.size

    }

    override fun getPageTitle(position: Int): CharSequence {

        return arrayFragment[position].title
    }

}
