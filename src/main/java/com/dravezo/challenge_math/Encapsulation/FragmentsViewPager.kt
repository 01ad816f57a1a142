/*
 * Pairs a Fragment instance with a title string in one immutable data holder.
 */
package com.dravezo.challenge_math.Encapsulation

import androidx.fragment.app.Fragment

data class FragmentsViewPager(
    val fragment : Fragment,
    val title: String
)
