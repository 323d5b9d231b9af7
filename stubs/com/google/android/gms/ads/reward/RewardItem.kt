// Stand-in for com.google.android.gms.ads.reward.RewardItem (Google Mobile Ads SDK): the reward
// a stand-in RewardedVideoAd grants when its video has "played".
package com.google.android.gms.ads.reward

interface RewardItem {
    val type: String

    val amount: Int
}
