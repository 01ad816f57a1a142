// Stand-in for Google Mobile Ads (AdMob): no network, shows nothing real.
// Every ad "loads" at once: the load callback is posted on the main looper. A full-screen ad's
// show() posts onAdShowedFullScreenContent, then (rewarded kinds) the reward, then
// onAdDismissedFullScreenContent. Banner and native views are plain views with short texts.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

internal object StandInAds {
    private val main = Handler(Looper.getMainLooper())

    fun post(block: () -> Unit) {
        main.post(block)
    }

    /** What a full-screen ad does when shown: shown, reward (if any), dismissed. */
    fun showFullScreen(callback: () -> FullScreenContentCallback?, reward: (() -> Unit)? = null) {
        post { callback()?.onAdShowedFullScreenContent() }
        post {
            reward?.invoke()
            callback()?.onAdDismissedFullScreenContent()
        }
    }
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context?, listener: OnInitializationCompleteListener) {
        StandInAds.post { listener.onInitializationComplete(InitializationStatus()) }
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: com.google.android.gms.ads.rewarded.RewardItem)
}

/** Width and height in dp. */
class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, 50)
    }
}

/** A banner: a frame that shows one line of text once loadAd is called. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null

    fun loadAd(request: AdRequest) {
        StandInAds.post {
            removeAllViews()
            val height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, (adSize?.height ?: 50).toFloat(), resources.displayMetrics)
            addView(TextView(context).apply {
                text = "Test ad"
                gravity = Gravity.CENTER
            }, LayoutParams(LayoutParams.MATCH_PARENT, height.toInt()))
        }
    }
}

class MediaContent internal constructor()

class VideoOptions private constructor() {
    class Builder {
        fun setStartMuted(muted: Boolean) = this
        fun build() = VideoOptions()
    }
}

class AdLoader private constructor(private val listener: NativeAd.OnNativeAdLoadedListener?) {
    fun loadAd(request: AdRequest) {
        StandInAds.post { listener?.onNativeAdLoaded(NativeAd()) }
    }

    class Builder(context: Context, adUnitId: String) {
        private var listener: NativeAd.OnNativeAdLoadedListener? = null
        private var options: NativeAdOptions? = null
        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { this.listener = listener }
        fun withNativeAdOptions(options: NativeAdOptions) = apply { this.options = options }
        fun build() = AdLoader(listener)
    }
}
