// Stand-in for com.facebook.ads.InterstitialAd (Audience Network SDK), whose ad service cannot
// be reached here. loadAd "loads" at once (onAdLoaded); show "shows" the ad and it is dismissed
// at once (onInterstitialDisplayed, onLoggingImpression, onInterstitialDismissed). Each callback
// is posted on the main thread and goes to the listener set at the moment it is delivered.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * The placement id is not kept, and there is no isAdLoaded or destroy as the SDK offers.
 */
class InterstitialAd(context: Context?, placementId: String?) : Ad {

    private var adListener: InterstitialAdListener? = null

    private var loaded = false

    private val mainHandler = Handler(Looper.getMainLooper())

    fun setAdListener(listener: InterstitialAdListener?) {
        adListener = listener
    }

    fun loadAd() {
        mainHandler.post {
            loaded = true
            adListener?.onAdLoaded(this)
        }
    }

    /** Like the real ad, one that has not loaded (or was already shown) shows nothing. */
    fun show(): Boolean {
        if (!loaded) {
            return false
        }
        loaded = false
        mainHandler.post { adListener?.onInterstitialDisplayed(this) }
        mainHandler.post { adListener?.onLoggingImpression(this) }
        mainHandler.post { adListener?.onInterstitialDismissed(this) }
        return true
    }
}
