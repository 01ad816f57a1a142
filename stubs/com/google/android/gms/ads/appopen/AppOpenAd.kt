// Stand-in for Google Mobile Ads (AdMob): no network, shows nothing real.
// Shaped as the app calls it: AppOpenAdLoadCallback.onAppOpenAdLoaded and a 5-argument load.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.StandInAds

class AppOpenAd private constructor() {
    fun show(activity: Activity?, callback: FullScreenContentCallback) {
        StandInAds.showFullScreen({ callback })
    }

    abstract class AppOpenAdLoadCallback {
        open fun onAppOpenAdLoaded(ad: AppOpenAd) {}
        open fun onAppOpenAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1

        @JvmStatic
        fun load(context: Context?, adUnitId: String, request: AdRequest, orientation: Int, callback: AppOpenAdLoadCallback?) {
            StandInAds.post { callback?.onAppOpenAdLoaded(AppOpenAd()) }
        }
    }
}
