// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAdListener (Google Mobile Ads SDK):
// the callbacks a stand-in RewardedVideoAd sends.
package com.google.android.gms.ads.reward

interface RewardedVideoAdListener {
    fun onRewardedVideoAdLoaded()

    fun onRewardedVideoAdOpened()

    fun onRewardedVideoStarted()

    fun onRewardedVideoAdClosed()

    fun onRewarded(reward: RewardItem?)

    fun onRewardedVideoAdLeftApplication()

    fun onRewardedVideoAdFailedToLoad(errorCode: Int)

    fun onRewardedVideoCompleted()
}
