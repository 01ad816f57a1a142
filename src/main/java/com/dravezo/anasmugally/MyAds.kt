/*
 * Wraps the Google Mobile Ads SDK in one shared object that loads, caches and shows interstitial,
 * rewarded, rewarded interstitial, banner, native and app open ads. The companion hands out the
 * single instance. getAds points myAct at the activity that later load and show calls use.
 * getAdsApplication also hooks the process and activity lifecycles, so an app open ad can appear
 * whenever the app returns to the foreground. Each full-screen format keeps one cached ad plus a
 * loading flag; load methods start a request only when neither is set, and each show callback
 * clears the cache and requests the next ad as soon as one is displayed. Interstitial and app open
 * ads read each other's showing flags so they do not appear together, and results reach the
 * activity through the MyInterface listener types when the activity implements them.
 */
package com.dravezo.anasmugally

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.dravezo.anasmugally.MyInterface.OnCompleteShowOpenAd
import com.dravezo.anasmugally.MyInterface.OnCompleteShowRewardedAdListener
import com.dravezo.anasmugally.MyInterface.OnCompleteShowRewardedInterstitialAdListener
import com.dravezo.challenge_math.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

import java.util.Date

/**
 * Observes the process lifecycle for app open ads and every activity's lifecycle to know which
 * activity is on top; both registrations happen only in the Application constructor.
 */
class MyAds : LifecycleObserver,Application.ActivityLifecycleCallbacks {
    /**
     * Retry window for interstitial loads: a request still pending after this many milliseconds
     * (one minute) no longer blocks a new one.
     */
    private val ONE_MINITUS_IN_MILLIS = 60000

    /**
     * Ad unit ids; these placeholders must be set to real ad unit ids for requests to succeed.
     */
    private var BANNER_ID = "YOUR_BANNER_AD_UNIT_ID"
    
    private var INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    private var REWARDED_INTERSTITIAL_ID = "YOUR_REWARDED_INTERSTITIAL_AD_UNIT_ID"
    private var REWARDED_ID = "YOUR_REWARDED_AD_UNIT_ID"
    private var NAITVE_ID = "YOUR_NATIVE_AD_UNIT_ID"
    private val OPEN_AP_ID = "YOUR_APP_OPEN_AD_UNIT_ID"

    // fields interstitial Ad
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Per-key countdown of calls left before showInterstitialAd may show again; created lazily by
     * createInterstitialAd, so it stays null until the first interstitial load.
     */
    var mapInterstitialAd: HashMap<String,Int>? = null
    private var isLoadedOrLoadingInterstitialAd: Boolean = false
    /**
     * Deadline in epoch millis for the pending interstitial load; reset to 0 once an ad has
     * loaded.
     */
    private var timeWaitLoadInterstitialAd: Long = 0L
    /**
     * True from the moment an interstitial is shown until it is dismissed; showAdIfAvailable reads
     * it to hold back the app open ad.
     */
    private var isShowingAdInterstitial:Boolean = false

    // fields RewardedAd
    private var mRewardedAd: RewardedAd? = null
    private var isLoadedOrLoadingRewardedAd:Boolean = false

    /**
     * Wait dialog shown while a user-requested rewarded ad loads; either load callback dismisses
     * it.
     */
    private var dialogWait: DialogWait? = null

    // fields RewardedInterstitialAd
    internal var mRewardedInterstitialAd: RewardedInterstitialAd? = null
    private var mapRewardedInterstitialAd:HashMap<String,Int>? = null
    /**
     * Activity that receives the rewarded interstitial outcome, captured again on each show.
     */
    internal var showRIComplete: OnCompleteShowRewardedInterstitialAdListener?=null
    /**
     * Set when the reward is earned, so the dismiss callback skips its failure report; that
     * callback resets it.
     */
    internal var rewardedInterstitialAdShowToEnd:Boolean = false
    private var isLoadedOrLoadingRewardedInterstitialAd = false

    // feilds OpenAd
    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    /**
     * Epoch millis when appOpenAd arrived, checked against a four-hour limit by isAdAvailable.
     */
    private var loadTime: Long = 0
    /**
     * True while an app open ad is on screen; showInterstitialAd will not show while it is set.
     */
    var isShowingAdOpenApp = false

    // feilds currentNativeAd
    private var currentNativeAd: NativeAd? = null

    /**
     * Activity last started or resumed, used as the host for app open ads.
     */
    private var currentActivity: Activity? = null
    private var myApplication: Application? = null

    /**
     * Activity used by every format except app open. getAds replaces it on each call, and it is
     * cleared after an app open ad is dismissed if it implements OnCompleteShowOpenAd. Most
     * methods dereference it with !!, so a live activity must be set first.
     */
    internal var myAct:AppCompatActivity?= null

    /**
     * Activity-only instance: no lifecycle observers are registered, so returning to the
     * foreground does not trigger app open ads on this path.
     */
    private constructor(activity:AppCompatActivity?){
        this.myAct = activity
    }

    /**
     * Registers for activity callbacks and for process ON_START; a null application throws at the
     * !!.
     */
    constructor(myApplication: Application?){
        this.myApplication = myApplication
        myApplication!!.registerActivityLifecycleCallbacks(this)
        val owner = ProcessLifecycleOwner.get()
        owner.lifecycle.addObserver(this)
    }

    /**
     * Overwrites the banner, interstitial, rewarded interstitial, rewarded and native unit ids
     * with fixed values; the app open id is a val and stays unchanged.
     */
    private fun setTestAds() {
        BANNER_ID = "ca-app-pub-3940256099942544/6300978111"
        INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712"
        REWARDED_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/5354046379"
        REWARDED_ID = "ca-app-pub-3940256099942544/5224354917"
        NAITVE_ID = "ca-app-pub-3940256099942544/2247696110"
    }

    // Interstitial
    fun showInterstitialAd(
        key:String,spaceBetweenAds:Int,isShow:Boolean = false
    ):Boolean{
        // Counts down this key: the first call stores 0, and later calls subtract one. With
        // spaceBetweenAds 3, call 1 shows and stores 3, calls 2 and 3 leave 2 and 1, and call 4
        // reaches 0 and shows again. The map must already exist, so loadInterstitialAd has to run
        // once before this.
        mapInterstitialAd!![key] = if (mapInterstitialAd!![key] == null) 0 else mapInterstitialAd!![key]!!-1
        // isShow forces the show past the countdown, but nothing is shown while an app open ad is
        // on screen.
        if((mInterstitialAd !=null && mapInterstitialAd!![key]!!<=0) || isShow){
            if(!isShowingAdOpenApp) {
                mInterstitialAd?.show(myAct!!)
                if(!isShow){
                    // A forced show leaves the countdown untouched.
                    mapInterstitialAd!![key] = spaceBetweenAds
                }
                return true
            }
        }
        // Whenever nothing is shown, this makes sure a load is in flight for the next call.
        loadInterstitialAd()
        return false
    }

    fun loadInterstitialAd():MyAds{
        // Skips only when an ad is cached or loading and the deadline is unset or not yet passed.
        // A load started at time T that has not answered by T+60000 lets a new request through. A
        // loaded ad has its deadline at 0, so it always blocks a reload.
        if((mInterstitialAd !=null || isLoadedOrLoadingInterstitialAd) && (timeWaitLoadInterstitialAd == 0L || timeWaitLoadInterstitialAd >= System.currentTimeMillis())) {
            return this
        }

        // create interstitial ad
        createInterstitialAd()

        return this
    }

    private fun createInterstitialAd(){
        if(mapInterstitialAd == null) mapInterstitialAd = HashMap()
        isLoadedOrLoadingInterstitialAd = true
        // Starts the one-minute window that loadInterstitialAd checks.
        timeWaitLoadInterstitialAd = System.currentTimeMillis() + ONE_MINITUS_IN_MILLIS
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            myAct!!,
            INTERSTITIAL_ID,
            adRequest,
            object : InterstitialAdLoadCallback() {
                // Clearing the flag lets the next loadInterstitialAd call retry at once.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                    isLoadedOrLoadingInterstitialAd = false
                }
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    addDisplayListenerToInterstitialAd()
                    // A deadline of 0 marks the ad as ready, so loadInterstitialAd keeps it
                    // instead of reloading.
                    timeWaitLoadInterstitialAd = 0L
                }
            })
    }
    private fun addDisplayListenerToInterstitialAd() {
        mInterstitialAd!!.fullScreenContentCallback = object :
            FullScreenContentCallback() {

            override fun onAdDismissedFullScreenContent() {
                isShowingAdInterstitial = false
            }

            // Shows a long toast with the SDK error message; the cached ad is not cleared, so the
            // next show call tries it again.
            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                Toast.makeText(myAct!!, "فشل عرض الإعلان : " + adError?.message, Toast.LENGTH_LONG).show()
            }

            // Drops the shown ad and starts the next load at once, so the replacement loads while
            // this one is on screen.
            override fun onAdShowedFullScreenContent() {
                isShowingAdInterstitial = true
                mInterstitialAd = null
                isLoadedOrLoadingInterstitialAd = false
                createInterstitialAd()
            }
        }
    }

    // Rewarded
    fun showRewardedAdIfIsFree(){
        // With an ad cached it shows at once; otherwise it loads on demand behind a wait dialog
        // and shows the ad when it arrives.
        if(mRewardedAd != null){
            mRewardedAd!!.show(myAct!!, object : OnUserEarnedRewardListener {
                override fun onUserEarnedReward(rewardItem: RewardItem) {
                    Toast.makeText(myAct,
                        myAct?.getString(R.string.you_get_your_),
                        Toast.LENGTH_LONG).show()
                    // Only an activity implementing OnCompleteShowRewardedAdListener is told about
                    // the reward; the toast appears either way.
                    if(myAct!! is OnCompleteShowRewardedAdListener) {
                        (myAct as OnCompleteShowRewardedAdListener).onCompleteShowRewardedAd()
                    }
                }
            })
        }else {
            getRewardedAdsToShowFromUse()
        }
    }

    fun loadRewardedAd():MyAds{
        if (mRewardedAd == null && !isLoadedOrLoadingRewardedAd) {
            createRewardedAd()
        }
        return this
    }
    /**
     * fromUser marks a load the user is waiting for: the dialog is dismissed on either result, and
     * a successful load is shown right away.
     */
    private fun createRewardedAd(fromUser:Boolean = false) {
        isLoadedOrLoadingRewardedAd = true
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            myAct!!,
            REWARDED_ID,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    if(fromUser) {
                        dialogWait?.dismiss()
                        Toast.makeText(
                            myAct!!,
                            "فشل تحميل الإعلان ${adError.message}",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    mRewardedAd = null
                    // Clearing the flag allows a later loadRewardedAd call to start a new request.
                    isLoadedOrLoadingRewardedAd = false
                }
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    mRewardedAd = rewardedAd
                    addDisplayListenerToRewardedAd()
                    if(fromUser) {
                        dialogWait?.dismiss()
                        showRewardedAdIfIsFree()
                    }
                }
            })
    }
    private fun addDisplayListenerToRewardedAd(){
        mRewardedAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                Toast.makeText(myAct,
                    myAct!!.getString(R.string.error_show_ads),
                    Toast.LENGTH_LONG).show()
            }

            override fun onAdShowedFullScreenContent() {
                //load RewardedAd again
                mRewardedAd = null
                // The flag stays set while the replacement loads, so loadRewardedAd does not start
                // a second request.
                isLoadedOrLoadingRewardedAd = true
                createRewardedAd()
            }
        }
    }
    /**
     * Shows the wait dialog and a toast, then starts a user-requested load whose callbacks close
     * the dialog.
     */
    private fun getRewardedAdsToShowFromUse() {
        dialogWait = DialogWait.getDialog()
        dialogWait!!.show(myAct!!.supportFragmentManager,null)
        Toast.makeText(myAct,myAct!!.getString(R.string.please_wait),Toast.LENGTH_LONG).show()
        createRewardedAd(true)
    }

    // Rewarded Interstitial
    fun showRewardedInterstitialAdIfIsFree(textTitle:String,textBody:String):Boolean{
        // Returns false without any UI when no ad is cached, so the caller can fall back.
        if(mRewardedInterstitialAd == null) {
            return false
        }
        // The host activity must implement the listener; otherwise this throws before any dialog
        // is shown.
        if(myAct!! is OnCompleteShowRewardedInterstitialAdListener) {
            showRIComplete = myAct as OnCompleteShowRewardedInterstitialAdListener
        }else {
           throw Exception("implement OnCompleteShowRewardedInterstitialAdListener")
        }

        val dialog = DialogRewardedInterstitialAd.getDialog(textTitle,textBody,
        object :View.OnClickListener{
            override fun onClick(view: View) {
                // The dialog's show button plays the ad; any other clicked view reports a decline
                // with false.
                if(R.id.btn_show_rewarded_interstitial_ad == view.id){
                    mRewardedInterstitialAd!!.show(myAct!!, object : OnUserEarnedRewardListener {
                        override fun onUserEarnedReward(rewardItem: RewardItem) {
                            // Set before the callback so the dismiss handler skips its false
                            // report.
                            rewardedInterstitialAdShowToEnd = true
                            showRIComplete!!.onCompleteShowRIAd(true)
                        }
                    })
                }else{
                    showRIComplete!!.onCompleteShowRIAd(false)
                }
            }
        })
        dialog.show(myAct!!.supportFragmentManager,null)
        // True means the offer dialog was shown, not that the ad was watched.
        return true
    }
    fun loadRewardedInterstitialAd():MyAds{
        if (mRewardedInterstitialAd == null && !isLoadedOrLoadingRewardedInterstitialAd) {
            createRewardedInterstitialAd()
        }

        return this
    }

    private fun createRewardedInterstitialAd() {
        if(mapRewardedInterstitialAd == null) mapRewardedInterstitialAd = HashMap()

        val adRequest = AdRequest.Builder().build()
        isLoadedOrLoadingRewardedInterstitialAd = true
        RewardedInterstitialAd.load(
            myAct!!, REWARDED_INTERSTITIAL_ID, adRequest,
            object : RewardedInterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mRewardedInterstitialAd = null
                isLoadedOrLoadingRewardedInterstitialAd = false
            }
            override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {
                mRewardedInterstitialAd = rewardedInterstitialAd
                addDisplayListenerToInterstitialRewardedAd()
            }
        })
    }

    private fun addDisplayListenerToInterstitialRewardedAd() {
        mRewardedInterstitialAd!!.fullScreenContentCallback = object :
            FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // A dismissal without an earned reward reports false; after a reward the flag is
                // consumed, so the next show starts unset.
                if(!rewardedInterstitialAdShowToEnd) {
                    showRIComplete!!.onCompleteShowRIAd(false)
                }else{
                    rewardedInterstitialAdShowToEnd = false
                }
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                Toast.makeText(myAct!!, "فشل عرض الإعلان : " + adError?.message, Toast.LENGTH_LONG).show()
            }

            override fun onAdShowedFullScreenContent() {
                // Drops the shown ad and starts loading its replacement immediately.
                mRewardedInterstitialAd = null
                isLoadedOrLoadingRewardedInterstitialAd = false
                createRewardedInterstitialAd()
            }
        }
    }

    // others ad
    fun getAdView(container: ViewGroup): View {
        // Builds an anchored adaptive banner sized to the container and starts its load; the
        // caller adds the returned view to its layout.
        val adView = AdView(myAct!!)
        adView.adUnitId = BANNER_ID
        adView.adSize = getSize(container)
        adView.loadAd(AdRequest.Builder().build())
        return adView
    }

    private fun getSize(container: ViewGroup): AdSize {
        val display = myAct!!.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        // Container width in pixels, which is 0 before layout; then the full screen width is used
        // instead. Dividing by density gives dp: 1080 px at density 2.75 gives 392 dp.
        var adWidthPixels = container.width.toFloat()

        if(adWidthPixels == 0F){
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels/density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(myAct!!,adWidth)
    }

    /**
     * Binds each asset view by id from the ad_unified layout, fills it from the ad and hides
     * optional assets that are null.
     */
    private fun populateUnifiedNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView?)!!.text = nativeAd.headline
        adView.mediaView!!.setMediaContent(nativeAd.mediaContent)

        //can be null
        if (nativeAd.body == null) {
            // INVISIBLE keeps the body's space in the layout, while icon, price and store below
            // use GONE and collapse.
            adView.bodyView!!.visibility = View.INVISIBLE
        } else {
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView?)!!.text = nativeAd.body
        }

        //can be null
        if (nativeAd.callToAction == null) {
            adView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as Button?)!!.text = nativeAd.callToAction
        }

        //can be null
        if (nativeAd.icon == null) {
            adView.iconView!!.visibility = View.GONE
        } else {
            (adView.iconView as ImageView?)!!.setImageDrawable(
                nativeAd.icon!!.drawable
            )
            adView.iconView!!.visibility = View.VISIBLE
        }

        //can be null
        if (nativeAd.price == null) {
            adView.priceView!!.visibility = View.GONE
        } else {
            adView.priceView!!.visibility = View.VISIBLE
            (adView.priceView as TextView?)!!.text = nativeAd.price
        }

        //can be null
        if (nativeAd.store == null) {
            adView.storeView!!.visibility = View.GONE
        } else {
            adView.storeView!!.visibility = View.VISIBLE
            (adView.storeView as TextView?)!!.text = nativeAd.store
        }

        //can be null
        if (nativeAd.starRating == null) {
            adView.starRatingView!!.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar?)!!.rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView!!.visibility = View.VISIBLE
        }

        //can be null
        if (nativeAd.advertiser == null) {
            adView.advertiserView!!.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView?)!!.text = nativeAd.advertiser
            adView.advertiserView!!.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)

    }

    /**
     * Requests one native ad asynchronously and returns at once; on arrival the ad replaces
     * whatever the frame holds.
     */
    fun addNativeAdToView(ad_frame: ViewGroup) : MyAds{
        val adLoader = AdLoader.Builder(myAct!!,NAITVE_ID)
            .forNativeAd(object :NativeAd.OnNativeAdLoadedListener{
                override fun onNativeAdLoaded(nativeAd: NativeAd) {
                    val isDestroyed =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            myAct!!.isDestroyed
                        } else {
                            false
                        }
                    // An ad that arrives after the activity went away is destroyed instead of
                    // shown.
                    if(isDestroyed || myAct!!.isFinishing || myAct!!.isChangingConfigurations) {
                        nativeAd.destroy()
                        return
                    }
                    // Only one native ad is kept; the previous one is destroyed before the new one
                    // takes its place.
                    if(currentNativeAd != null) {
                        currentNativeAd!!.destroy()
                    }
                    currentNativeAd = nativeAd
                    val adView = myAct!!.layoutInflater
                        .inflate(R.layout.ad_unified,null) as NativeAdView

                    populateUnifiedNativeAdView(nativeAd,adView)
                    ad_frame.visibility = View.VISIBLE
                    // Clearing the frame keeps repeated calls from stacking ad views.
                    ad_frame.removeAllViews()
                    ad_frame.addView(adView)
                }
            })

        // Video assets start muted.
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        adLoader.withNativeAdOptions(adOptions)
        val adLoaderBuilt = adLoader.build()
        adLoaderBuilt.loadAd(AdRequest.Builder().build())

        return this
    }

    // app open ad

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Runs when the process moves to the foreground, through the ProcessLifecycleOwner
        // observer added in the Application constructor.
        showAdIfAvailable()
    }

    /**
     * Request an ad.
     */
    fun fetchAd() {
        // have an ad, no need to fetch another.
        if(isAdAvailable()) return
        // On success the callback stores the ad and its load time, and shows it at once when myAct
        // implements OnCompleteShowOpenAd.
        loadCallback =
            object : AppOpenAd.AppOpenAdLoadCallback() {
                /**
                 * Called when an app open ad has loaded.
                 *
                 * @param ad the loaded app open ad.
                 */
                override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    loadTime = Date().time

                    if(myAct != null) {
                        if(myAct is OnCompleteShowOpenAd) {
                            showAdIfAvailable()
                        }
                    }
                }

                /**
                 * Called when an app open ad has failed to load.
                 *
                 * @param loadAdError the error.
                 */
                override fun onAppOpenAdFailedToLoad(loadAdError: LoadAdError) {
                }
            }
        val request = getAdRequest()
        // Loads with the application context, portrait only, so the request does not depend on any
        // activity.
        AppOpenAd.load(
            myApplication, OPEN_AP_ID, request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback)
    }

    /** Creates and returns ad request.  */
    private fun getAdRequest() = AdRequest.Builder().build()

    /** Shows the ad if one isn't already showing.  */
    fun showAdIfAvailable(): Boolean {
        // COUNTER_OPEN_APP is decremented on every call, and only a value above 0 afterwards
        // blocks. From the initial -1 it becomes -2, the ad shows, and the increment below
        // restores -1; a blocked call keeps the decrement. Any blocked case also requests a new
        // ad.
        COUNTER_OPEN_APP--
        if(isShowingAdOpenApp || !isAdAvailable() || COUNTER_OPEN_APP > 0 || isShowingAdInterstitial) {
            fetchAd()
            return false
        }

        COUNTER_OPEN_APP++

        val fullScreenContentCallback: FullScreenContentCallback =
            object : FullScreenContentCallback() {
                // An OnCompleteShowOpenAd activity is told about the dismissal and then released
                // from myAct; the cached ad is dropped and the next one fetched.
                override fun onAdDismissedFullScreenContent() {
                    if(myAct != null) {
                        if(myAct is OnCompleteShowOpenAd) {
                            (myAct as OnCompleteShowOpenAd).onDismissOpenAppAd()
                            myAct = null
                        }
                    }
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null
                    isShowingAdOpenApp = false
                    fetchAd()

                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {

                }

                override fun onAdShowedFullScreenContent() {
                    isShowingAdOpenApp = true
                }
            }
        // Shown on the activity tracked by the lifecycle callbacks, not on myAct.
        appOpenAd!!.show(currentActivity, fullScreenContentCallback)
        return  true
    }



    /** Utility method to check if ad was loaded more than n hours ago.  */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        // Age of the cached ad in milliseconds; for 4 hours the limit is 14,400,000 ms.
        val dateDifference: Long = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /** Check if ad exists and can be shown.  */
    private fun isAdAvailable(): Boolean {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4L)
    }

    /** ActivityLifecycleCallback methods.  */

    override fun onActivityStarted(activity: Activity) {
        // Started and resumed both update the host, so the app open ad targets the activity in
        // front.
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity?) {
        // Only the activity on top is dropped: a screen finished behind it leaves it in place.
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {}

    override fun onActivityPaused(activity: Activity?) {}

    override fun onActivitySaveInstanceState(activity: Activity?, bundle: Bundle?) {}

    override fun onActivityStopped(activity: Activity?) {}

    // static fields
    companion object {
        private const val SHOW_ADS_OPEN_APP = 1
        /**
         * Single shared instance behind both factory methods.
         */
        private var adsAdmob: MyAds? = null
        /**
         * Public countdown read by showAdIfAvailable; it starts at -1, and this class alone never
         * raises it above that.
         */
        var COUNTER_OPEN_APP = -1

        /**
         * Returns the shared instance, creating it with MobileAds initialization on first use;
         * later calls only point myAct at the given activity. An instance created here has no
         * lifecycle hooks, and getAdsApplication called afterwards returns it unchanged.
         */
        @JvmStatic
        fun getAds(activity: AppCompatActivity?):MyAds{
            if (adsAdmob == null) {
                MobileAds.initialize(
                    activity
                ) { }

                adsAdmob = MyAds(activity)
            } else {
                adsAdmob!!.myAct = activity
            }

            return adsAdmob!!
        }

        /**
         * Creates the lifecycle-aware instance only when none exists yet, so it must run before
         * any getAds call to enable app open ads; callers still need getAds to set the activity
         * for the other formats.
         */
        @JvmStatic
        fun getAdsApplication(application: Application):MyAds{
            if (adsAdmob == null) {
                MobileAds.initialize(
                    application
                ) { }
                adsAdmob = MyAds(application)
            }
            return adsAdmob!!
        }
    }
}
