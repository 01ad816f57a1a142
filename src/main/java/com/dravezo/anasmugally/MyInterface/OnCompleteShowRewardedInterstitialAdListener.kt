/*
 * A single-method callback that passes one Boolean, showAd, to its implementer.
 */
package com.dravezo.anasmugally.MyInterface

interface OnCompleteShowRewardedInterstitialAdListener {
    fun onCompleteShowRIAd(showAd:Boolean)
}
