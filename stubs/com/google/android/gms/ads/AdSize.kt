// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK): the banner size an
// AdView reports. Only the size the app compares against exists.
package com.google.android.gms.ads

class AdSize private constructor(private val name: String) {

    override fun toString(): String = name

    companion object {
        @JvmField
        val SMART_BANNER = AdSize("SMART_BANNER")
    }
}
