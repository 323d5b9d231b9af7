// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK). There is no ad
// service to set up, so initialize does nothing; each rewarded video instance is a fresh
// stand-in RewardedVideoAd.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.reward.RewardedVideoAd

/**
 * Unlike the SDK, initialize ignores its arguments and sets nothing up.
 */
object MobileAds {

    fun initialize(context: Context?, applicationCode: String?) {}

    fun getRewardedVideoAdInstance(context: Context?): RewardedVideoAd = RewardedVideoAd()
}
