// Stand-in for com.facebook.ads.AdView (Audience Network SDK), whose ad service cannot be
// reached here. A plain view the app adds to a layout; loadAd "loads" at once: the listener set
// at the moment of delivery gets onAdLoaded, then onLoggingImpression, each posted on the main
// thread, so a listener set right after loadAd hears both.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

/**
 * The placement id and ad size are not kept, and nothing is drawn into the view.
 */
class AdView(context: Context?, placementId: String?, adSize: AdSize) : FrameLayout(context!!), Ad {

    private var adListener: AdListener? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    fun setAdListener(listener: AdListener?) {
        adListener = listener
    }

    fun loadAd() {
        mainHandler.post { adListener?.onAdLoaded(this) }
        mainHandler.post { adListener?.onLoggingImpression(this) }
    }
}
