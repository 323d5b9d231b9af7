// Stand-in for com.facebook.ads.AdListener (Audience Network SDK): the callbacks a stand-in
// banner (com.facebook.ads.AdView) sends.
package com.facebook.ads

interface AdListener {
    fun onError(p0: Ad?, p1: AdError?)

    fun onAdLoaded(p0: Ad?)

    fun onAdClicked(p0: Ad?)

    fun onLoggingImpression(p0: Ad?)
}
