// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK), whose ad service
// cannot be reached here. It is a plain view for layouts that takes its size from the layout's
// ads:adSize, as the SDK does; loadAd "loads" at once: the listener
// set at that moment gets onAdLoaded, then onAdImpression, each posted on the main thread, as a
// banner that loaded and was shown would send them.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Unlike the SDK's AdView, loadAd sends no request, needs no ad unit ID, never reports a failure
 * and displays no ad content.
 */
class AdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The layout's ads:adSize; null where none is given. */
    val adSize: AdSize? = context.obtainStyledAttributes(attrs, R.styleable.AdsAttrs).run {
        AdSize.named(getString(R.styleable.AdsAttrs_adSize)).also { recycle() }
    }

    /** Read when each callback is delivered, so a listener set after loadAd still hears them. */
    var adListener: AdListener? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadAd(request: AdRequest) {
        mainHandler.post { adListener?.onAdLoaded() }
        mainHandler.post { adListener?.onAdImpression() }
    }
}
