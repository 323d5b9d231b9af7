// Stand-in for com.facebook.ads.InterstitialAdListener (Audience Network SDK): the callbacks a
// stand-in com.facebook.ads.InterstitialAd sends, each with the ad itself.
package com.facebook.ads

interface InterstitialAdListener {
    fun onInterstitialDisplayed(ad: Ad)

    fun onInterstitialDismissed(ad: Ad)

    fun onError(ad: Ad, adError: AdError)

    fun onAdLoaded(ad: Ad)

    fun onAdClicked(ad: Ad)

    fun onLoggingImpression(ad: Ad)
}
