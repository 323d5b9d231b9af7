// Stand-in for com.facebook.ads.AdSize (Audience Network SDK): the banner sizes the app asks
// for (full width, height in dp).
package com.facebook.ads

class AdSize private constructor(val height: Int) {

    companion object {
        @JvmField
        val BANNER_HEIGHT_90 = AdSize(90)

        @JvmField
        val RECTANGLE_HEIGHT_250 = AdSize(250)
    }
}
