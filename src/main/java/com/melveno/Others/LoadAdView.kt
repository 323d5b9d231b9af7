/*
 * Loads ads from Google Mobile Ads and Facebook Audience Network into an app's screens: banners go
 * into a supplied AdView or its RelativeLayout parent, interstitials and rewarded videos are shown
 * as soon as they finish loading. Construction can pick and load a banner by itself, and values
 * kept in MySharedPrefs flip on each call so that successive banners and interstitials alternate
 * between two sources. Interstitial listeners share the global Keys.isInterstitialShowing flag,
 * which stops a newly loaded interstitial from being shown while another is up, and they record
 * the show time in prefs. Caller lambdas run when an interstitial closes or a reward is granted.
 */
package com.melveno.Others

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.Log
import android.widget.RelativeLayout
import com.melveno.Keys
import com.melveno.R
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener

/**
 * adView may be null, and callInit = false skips all loading in init, so the methods can then be
 * called one by one; with a null adView, init only registers the test device and loads nothing.
 */
class LoadAdView(val adView:AdView? = null, val callInit: Boolean = true) {
    init {
        AdSettings.addTestDevice("de126c9d-dd34-4c6d-a8e5-1160a969ca28")
        // Trace of the toggle: with an empty stored flag, it is set to "1" and a SMART_BANNER view
        // gets AdMob while any other size gets the Facebook square; the next call sees "1", clears
        // it and always loads AdMob, so non-smart views alternate Facebook and AdMob while smart
        // views get AdMob every time.
        if (callInit && adView!=null) {
            // Alternate between the banner networks on each call
            if(MySharedPrefs(adView?.context).getShowGoogleAdsBanner()=="") {
                MySharedPrefs(adView?.context).setShowGoogleAdsBanner("1")
                if (adView?.adSize == AdSize.SMART_BANNER) {
                    loadGoogleAdMobBanner()
                } else {
                    loadFBSquareBanner()
                }
            } else{
                MySharedPrefs(adView?.context).setShowGoogleAdsBanner("")
                loadGoogleAdMobBanner()
            }
        }
    }

    /**
     * Builds a 90-high Facebook banner from the FACEBOOK_AD_PRODUCT_ID_BANNER string; init never
     * calls it, and the view is attached and requested only when the AdView's parent is a
     * RelativeLayout.
     */
    fun loadFBSmartBanner() {
        val product_ID =  adView?.context?.resources?.getString(R.string.FACEBOOK_AD_PRODUCT_ID_BANNER)
        val fbAdView = com.facebook.ads.AdView(adView?.context, product_ID, com.facebook.ads.AdSize.BANNER_HEIGHT_90)
        if (adView?.parent is RelativeLayout) {
            val container = adView?.parent as RelativeLayout
            container.addView(fbAdView)
            // Request an ad
            fbAdView.loadAd()
            // The listener only logs events; no caller code is notified of load or failure.
            fbAdView.setAdListener(object : com.facebook.ads.AdListener{
                override fun onAdClicked(ad: Ad?) {
                    Log.d("TESTADFB","onAdClicked")
                }
                override fun onError(ad: Ad?, adError: AdError?) {
                    Log.d("TESTADFB","onAdError ${adError?.errorCode} \n ${adError?.errorMessage}")
                }

                override fun onAdLoaded(ad: Ad?) {
                    Log.d("TESTADFB","onAdLoaded")
                }

                override fun onLoggingImpression(ad: Ad?) {
                    Log.d("TESTADFB","onAdImpression")
                }

            })
        }
    }
    fun loadFBSquareBanner() {
        // Audience Network is initialized with the AdView's context before the banner view is
        // built.
        AudienceNetworkAds.initialize(adView?.context)
        AudienceNetworkAds.isInAdsProcess(adView?.context)

        AudienceNetworkAds.buildInitSettings(adView?.context)

        // Registers a second test device ID on top of the one added in init.
        AdSettings.addTestDevice("18ef11e0-93ab-4fab-b288-03dd222acb12")

        val product_ID =  adView?.context?.resources?.getString(R.string.FACEBOOK_AD_PRODUCT_ID_SQUARE)
        // A 250-high rectangle whose placement ID comes from the FACEBOOK_AD_PRODUCT_ID_SQUARE
        // string.
        val fbAdView = com.facebook.ads.AdView(adView?.context, product_ID, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250)

        // The Facebook view is added as an extra child of the same RelativeLayout that holds the
        // AdView; with any other parent nothing is attached or requested.
        if (adView?.parent is RelativeLayout) {
            val container = adView.parent as RelativeLayout
            container.addView(fbAdView)
            // Request an ad
            fbAdView.loadAd()
            fbAdView.setAdListener(object : com.facebook.ads.AdListener {
                override fun onAdClicked(ad: Ad?) {
                    Log.d("TESTADFB","onAdClicked")
                }
                override fun onError(ad: Ad?, adError: AdError?) {
                    Log.d("TESTADFB","onAdError ${adError?.errorCode} \n ${adError?.errorMessage}")
                }

                override fun onAdLoaded(ad: Ad?) {
                    Log.d("TESTADFB","onAdLoaded")
                }

                override fun onLoggingImpression(ad: Ad?) {
                    Log.d("TESTADFB","onAdImpression")
                }

            })
        }
    }
    /**
     * Holds the interstitial created by the latest loadInterstitial call, so its listener can call
     * show() on it; each call replaces it with a new instance.
     */
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Only installs a listener and sends no request. The default callback is a fresh LoadAdView
     * with no AdView, so nothing loads. Because init may already have run loadGoogleAdMobBanner,
     * calling this afterwards replaces that logging listener; onAdLoad then fires on every later
     * load of the same view.
     */
    fun bannerAd(onAdLoad:()->Unit = LoadAdView()::test){
        adView?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                Log.d("TESTAD","onAdLoad")
                onAdLoad.invoke()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                Log.d("TESTAD","onAdClosed")
            }

            override fun onAdClosed() {
                super.onAdClosed()
                Log.d("TESTAD","onAdClosed")
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                Log.d("TESTAD","onAdFailed $errorCode")
            }

            override fun onAdImpression() {
                super.onAdImpression()
                Log.d("TESTAD","OnAdImpression")
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                Log.d("TESTAD","OnAdLeft")
            }

            override fun onAdOpened() {
                super.onAdOpened()
                Log.d("TESTAD","AdOpened")
            }
        }
    }

    /**
     * The video is shown as soon as it loads. onReward runs only when the reward is granted, not
     * on load. The dialog is closed when playback starts, or when the video fails to load.
     */
    fun loadReward(context: Context?, onReward:()->Unit = LoadAdView()::test, dialog: Dialog){
        // Initializes Mobile Ads with a fixed app ID on every call, then takes the shared rewarded
        // video instance for this context.
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000")
        var rewardedVideoAdInstance = MobileAds.getRewardedVideoAdInstance(context)

        rewardedVideoAdInstance.loadAd("ca-app-pub-0000000000000000/0000000000",
            AdRequest.Builder()
                .addTestDevice("5A6FD8BD7413CB8040C02E8368E7A9B2")
                .build()
        )

        rewardedVideoAdInstance.rewardedVideoAdListener = object : RewardedVideoAdListener{
            override fun onRewardedVideoAdLoaded() {
                // show() is reached only after the isLoaded check, so a load callback that arrives
                // without a ready ad shows nothing.
                if(rewardedVideoAdInstance.isLoaded){
                    rewardedVideoAdInstance.show()
                }
            }
            override fun onRewarded(reward: RewardItem?) {
                onReward.invoke()
            }

            // Closing the video does nothing here, so the caller hears back only through onReward
            // or through the dialog being dismissed.
            override fun onRewardedVideoAdClosed() {
            }

            // Dismissing on failure keeps the caller's dialog from staying open when no video will
            // play.
            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                dialog.dismiss()
            }

            override fun onRewardedVideoAdLeftApplication() {
            }

            override fun onRewardedVideoAdOpened() {
            }

            override fun onRewardedVideoCompleted() {

            }

            override fun onRewardedVideoStarted() {
                dialog.dismiss()
            }
        }
    }

    /**
     * Requests an AdMob banner into adView with a test device added; with a null adView, nothing
     * happens. The listener set here overwrites any set earlier by bannerAd.
     */
    fun loadGoogleAdMobBanner(){
        val request: AdRequest = AdRequest.Builder()
            .addTestDevice("5A6FD8BD7413CB8040C02E8368E7A9B2")
            .build()
        adView?.loadAd(request)
        adView?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                Log.d("TESTAD","onAdLoad")
            }

            override fun onAdClicked() {
                super.onAdClicked()
                Log.d("TESTAD","onAdClosed")
            }

            override fun onAdClosed() {
                super.onAdClosed()
                Log.d("TESTAD","onAdClosed")
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                Log.d("TESTAD","onAdFailed $errorCode")
            }

            override fun onAdImpression() {
                super.onAdImpression()
                Log.d("TESTAD","OnAdImpression")
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                Log.d("TESTAD","OnAdLeft")
            }

            override fun onAdOpened() {
                super.onAdOpened()
                Log.d("TESTAD","AdOpened")
            }
        }
    }
    /**
     * Does nothing, and never calls method, when Keys.DEVELOMENT_MODE is true. Otherwise it
     * initializes Mobile Ads, creates a new interstitial and shows it from onAdLoaded; method runs
     * only when a shown ad closes.
     */
    fun loadInterstitial(context: Activity?,method:()->Unit = this::test){
        if(Keys.DEVELOMENT_MODE){
            return
        }
        // Alternate between the mediation and the plain interstitial unit
        if(MySharedPrefs(context).getShowGoogleAdsInter()=="") {
            MySharedPrefs(context).setShowGoogleAdsInter("1")
            val adMobAppID = context?.resources?.getString(R.string.adMobAppID)
            MobileAds.initialize(context, adMobAppID)
            mInterstitialAd = InterstitialAd(context)
            mInterstitialAd?.adUnitId =
                context?.resources?.getString(R.string.adMobAdIDInterstitialMediation)
            mInterstitialAd?.loadAd(
                AdRequest.Builder()
                    .addTestDevice("5A6FD8BD7413CB8040C02E8368E7A9B2")
                    .build()
            )

            mInterstitialAd?.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.e("TESTADFB", "Interstitial Mediation ad Loaded.")
                    // Shows only if no other interstitial is marked as showing, then sets the flag
                    // and saves System.currentTimeMillis() as a string via setLastInterTime, for
                    // example "1700000000000".
                    if (!Keys.isInterstitialShowing) {
                        mInterstitialAd?.show()
                        Log.e("TESTADFB", "Interstitial Mediation ad Show.")
                        Keys.isInterstitialShowing = true
                        MySharedPrefs(context).setLastInterTime(System.currentTimeMillis().toString())
                    }
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    Log.e("TESTADFB", "Interstitial Mediation ad Clicked.")
                    // A click clears the shared flag so a later interstitial is not blocked.
                    Keys.isInterstitialShowing = false
                }

                // On a failed load the flag is cleared but method is not called, so a caller
                // waiting on method keeps waiting.
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    Keys.isInterstitialShowing = false
                    Log.e("TESTADFB", "Interstitial Mediation ad Failed. $errorCode")
                }

                override fun onAdLeftApplication() {
                    super.onAdLeftApplication()
                    Log.e("TESTADFB", "Interstitial Mediation ad App Left.")
                    Keys.isInterstitialShowing = false
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    Log.e("TESTADFB", "Interstitial Mediation ad Opened.")
                    Keys.isInterstitialShowing = true
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    // method runs before the flag is cleared, so code inside it still sees
                    // Keys.isInterstitialShowing as true.
                    method.invoke()
                    Log.e("TESTADFB", "Interstitial Mediation ad Closed.")
                    Keys.isInterstitialShowing = false
                }
            }
        } else{
            // Same flow as the mediation branch, with the plain interstitial unit and no logging.
            MySharedPrefs(context).setShowGoogleAdsInter("")
            val adMobAppID = context?.resources?.getString(R.string.adMobAppID)
            MobileAds.initialize(context, adMobAppID)
            mInterstitialAd = InterstitialAd(context)
            mInterstitialAd?.adUnitId =
                context?.resources?.getString(R.string.adMobAdIDInterstitial)
            mInterstitialAd?.loadAd(
                AdRequest.Builder()
                    .addTestDevice("5A6FD8BD7413CB8040C02E8368E7A9B2")
                    .build()
            )

            mInterstitialAd?.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    if (!Keys.isInterstitialShowing) {
                        mInterstitialAd?.show()
                        // Same flag and timestamp handling as in the mediation branch: show once,
                        // mark as showing and record the time.
                        Keys.isInterstitialShowing = true
                        MySharedPrefs(context).setLastInterTime(System.currentTimeMillis().toString())
                    }
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    Keys.isInterstitialShowing = false
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    Keys.isInterstitialShowing = false
                }

                override fun onAdLeftApplication() {
                    super.onAdLeftApplication()
                    Keys.isInterstitialShowing = false
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    Keys.isInterstitialShowing = true
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    // As in the other branch, the caller's method runs only after a shown ad is
                    // closed.
                    method.invoke()
                    Keys.isInterstitialShowing = false
                }
            }
        }
    }
    /**
     * Facebook interstitial flow with the same shared flag and timestamp. Unlike loadInterstitial,
     * method runs both when the ad is dismissed and when it errors, so the caller continues either
     * way.
     */
    private fun loadFBInter(context: Context?,method:()->Unit){
        val product_ID =  context?.resources?.getString(R.string.FACEBOOK_AD_PRODUCT_ID_INTER)
        // Kept in a local that the listener captures, so onAdLoaded can show the same object that
        // was loaded.
        var interstitialAd = com.facebook.ads.InterstitialAd(context, product_ID)
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                Keys.isInterstitialShowing = true
                // Interstitial ad displayed callback
                Log.e("TESTADFB", "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                method.invoke()
                Keys.isInterstitialShowing = false
                // Interstitial dismissed callback
                Log.e("TESTADFB", "Interstitial ad dismissed.")
            }

            // Calling method on error lets the caller go on even though no ad appeared.
            override fun onError(ad: Ad, adError: AdError) {
                method.invoke()
                Keys.isInterstitialShowing = false
                // Ad error callback
                Log.e("TESTADFB", "Interstitial ad failed to load: " + adError.getErrorMessage())
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("TESTADFB", "Interstitial ad is loaded and ready to be displayed!")
                // Show the ad
                if(!Keys.isInterstitialShowing) {
                    // Shown only while no other interstitial is flagged; otherwise the loaded ad
                    // is left unshown.
                    interstitialAd.show()
                    Keys.isInterstitialShowing = true
                    MySharedPrefs(context).setLastInterTime(System.currentTimeMillis().toString())
                }
            }

            override fun onAdClicked(ad: Ad) {
                Log.d("TESTADFB", "Interstitial ad clicked!")
                Keys.isInterstitialShowing = false
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                Log.d("TESTADFB", "Interstitial ad impression logged!")
            }
        })

        // The request is sent only after the listener is attached, so every callback reaches it.
        interstitialAd.loadAd()

    }

    /**
     * No-op used as the default callback through LoadAdView()::test and this::test.
     */
    private fun test() {}

    /**
     * No-op overload that takes a Dialog and ignores it.
     */
    private fun test(dialog: Dialog) {}

}
