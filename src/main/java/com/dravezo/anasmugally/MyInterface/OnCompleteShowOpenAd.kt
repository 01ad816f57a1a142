package com.dravezo.anasmugally.MyInterface

interface OnCompleteShowOpenAd {
    /**
     * Called on the bound activity when the app open ad is closed.
     */
    fun onDismissOpenAppAd()
}
