package com.dravezo.anasmugally

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

/**
 * Fills a dialog's ad slot (view_ad) with a native ad through MyAds. The instance is shared, so
 * each getInstance binds the context it is called with, as MyAds.getAds does with its activity.
 */
class OperatorWithMyAppAd private constructor(private var context: Context) {

    /**
     * The slot gets an ad only when the bound context is an activity and the slot can hold views;
     * otherwise it is hidden.
     */
    fun setAdToViewGroup(view: View) {
        val activity = context
        if (activity is AppCompatActivity && view is ViewGroup) {
            MyAds.getAds(activity).addNativeAdToView(view)
        } else {
            view.visibility = View.GONE
        }
    }

    companion object {
        private var operatorWithMyAppAd: OperatorWithMyAppAd? = null

        @JvmStatic
        fun getInstance(context: Context): OperatorWithMyAppAd {
            if (operatorWithMyAppAd == null) {
                operatorWithMyAppAd = OperatorWithMyAppAd(context)
            } else {
                operatorWithMyAppAd!!.context = context
            }
            return operatorWithMyAppAd!!
        }
    }
}
