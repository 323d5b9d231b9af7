// Stand-in for com.facebook.ads.AdListener (Audience Network SDK): the callbacks a stand-in
// banner (com.facebook.ads.AdView) sends.
package com.facebook.ads

interface AdListener {
    fun onError(ad: Ad?, adError: AdError?)

    fun onAdLoaded(ad: Ad?)

    fun onAdClicked(ad: Ad?)

    fun onLoggingImpression(ad: Ad?)
}
