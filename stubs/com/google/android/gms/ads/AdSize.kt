// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK): the banner size an
// AdView reports. Only the sizes that the app's layouts name exist.
package com.google.android.gms.ads

/**
 * Unlike the SDK's AdSize, this has no width, height or other sizes.
 */
class AdSize private constructor(private val name: String) {

    override fun toString(): String = name

    companion object {
        @JvmField
        val SMART_BANNER = AdSize("SMART_BANNER")

        @JvmField
        val MEDIUM_RECTANGLE = AdSize("MEDIUM_RECTANGLE")

        /** The size a layout's ads:adSize names, or null. */
        internal fun named(name: String?): AdSize? = listOf(SMART_BANNER, MEDIUM_RECTANGLE).firstOrNull { it.name == name }
    }
}
