// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd (Google Mobile Ads SDK), whose
// ad service cannot be reached here, so a real video would never grant its reward. loadAd
// "loads" at once (onRewardedVideoAdLoaded); show "plays" the whole video and grants the reward:
// onRewardedVideoAdOpened, onRewardedVideoStarted, onRewardedVideoCompleted, onRewarded,
// onRewardedVideoAdClosed. Each callback is posted on the main thread and goes to the listener
// set at the moment it is delivered, so a listener set right after loadAd hears them all.
package com.google.android.gms.ads.reward

import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest

/**
 * Unlike the SDK, loadAd ignores its arguments and never fails, show plays no video, and every
 * show grants the same fixed reward: type "reward", amount 1.
 */
class RewardedVideoAd internal constructor() {

    var rewardedVideoAdListener: RewardedVideoAdListener? = null

    var isLoaded = false
        private set

    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadAd(adUnitId: String?, request: AdRequest) {
        mainHandler.post {
            isLoaded = true
            rewardedVideoAdListener?.onRewardedVideoAdLoaded()
        }
    }

    /** A video that has not loaded (or was already shown) plays nothing, as with the real ad. */
    fun show() {
        if (!isLoaded) {
            return
        }
        isLoaded = false
        val reward = object : RewardItem {
            override val type = "reward"
            override val amount = 1
        }
        mainHandler.post { rewardedVideoAdListener?.onRewardedVideoAdOpened() }
        mainHandler.post { rewardedVideoAdListener?.onRewardedVideoStarted() }
        mainHandler.post { rewardedVideoAdListener?.onRewardedVideoCompleted() }
        mainHandler.post { rewardedVideoAdListener?.onRewarded(reward) }
        mainHandler.post { rewardedVideoAdListener?.onRewardedVideoAdClosed() }
    }
}
