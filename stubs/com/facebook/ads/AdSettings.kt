// Stand-in for com.facebook.ads.AdSettings (Audience Network SDK). The stand-in ads are never
// real, so marking a test device changes nothing.
package com.facebook.ads

object AdSettings {

    fun addTestDevice(deviceIdHash: String) {}
}
