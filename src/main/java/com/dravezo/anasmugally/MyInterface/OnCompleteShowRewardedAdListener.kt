package com.dravezo.anasmugally.MyInterface

interface OnCompleteShowRewardedAdListener {
    /**
     * Called on the bound activity once the user has earned the rewarded ad's reward.
     */
    fun onCompleteShowRewardedAd()
}
