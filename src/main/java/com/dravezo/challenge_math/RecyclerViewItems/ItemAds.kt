/*
 * Shows a native ad in a list row: each bind gets the MyAds instance for the activity and adds an
 * ad into the row's card, then sets the card's tag.
 */
package com.dravezo.challenge_math.RecyclerViewItems

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.dravezo.anasmugally.MyAds
import com.dravezo.challenge_math.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class ItemAds(private val activity: Activity):Item(){

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val adsLay:CardView=viewHolder.itemView.findViewById(R.id.lay_ads)
        // Throws ClassCastException if the activity is not an AppCompatActivity.
        MyAds.getAds(activity as AppCompatActivity).addNativeAdToView(adsLay)
        adsLay.tag=""
    }

    override fun getLayout(): Int=R.layout.view_template_small_ads
}
