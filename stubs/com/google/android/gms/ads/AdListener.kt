// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK), which cannot reach
// its ad service here. Callbacks a banner (AdView) or an InterstitialAd sends; every one does
// nothing until a subclass overrides it.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdOpened() {}

    open fun onAdImpression() {}

    open fun onAdClicked() {}

    open fun onAdLeftApplication() {}

    open fun onAdClosed() {}
}
