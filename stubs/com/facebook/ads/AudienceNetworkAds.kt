// Stand-in for com.facebook.ads.AudienceNetworkAds (Audience Network SDK). There is no ad
// service to set up, so these calls do nothing, and no ad runs in a process of its own.
package com.facebook.ads

import android.content.Context

object AudienceNetworkAds {

    fun initialize(context: Context?) {}

    fun isInAdsProcess(context: Context?): Boolean = false

    fun buildInitSettings(context: Context?) {}
}
