// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK), whose ad
// service cannot be reached here. loadAd "loads" at once (onAdLoaded); show "shows" the ad and
// the ad is closed at once (onAdOpened, onAdImpression, onAdClosed). Each callback is posted on
// the main thread and goes to the listener set at the moment it is delivered.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Unlike the SDK, adUnitId is ignored, loadAd never fails, and show displays nothing before
 * onAdClosed arrives.
 */
class InterstitialAd(context: Context?) {

    var adUnitId: String? = null

    var adListener: AdListener? = null

    private var loaded = false

    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadAd(request: AdRequest) {
        mainHandler.post {
            loaded = true
            adListener?.onAdLoaded()
        }
    }

    /** Like the real ad, an interstitial that has not loaded (or was already shown) shows nothing. */
    fun show() {
        if (!loaded) {
            return
        }
        loaded = false
        mainHandler.post { adListener?.onAdOpened() }
        mainHandler.post { adListener?.onAdImpression() }
        mainHandler.post { adListener?.onAdClosed() }
    }
}
