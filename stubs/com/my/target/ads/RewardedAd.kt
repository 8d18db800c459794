// Stand-in for the myTarget SDK (an ad service that is not available here): only the members that the project calls.
package com.my.target.ads

import android.content.Context

class RewardedAd(slotId: Int, context: Context) : BaseInterstitialAd(slotId, context) {
    /** Every member has a default body. */
    interface RewardedAdListener {
        fun onLoad(ad: RewardedAd) {}
        fun onNoAd(error: AdLoadingError, ad: RewardedAd) {}
        fun onDisplay(ad: RewardedAd) {}
        fun onClick(ad: RewardedAd) {}
        fun onReward(reward: Reward, ad: RewardedAd) {}
        fun onDismiss(ad: RewardedAd) {}
    }

    var listener: RewardedAdListener? = null

    internal override fun onLoad() { listener?.onLoad(this) }
    internal override fun onNoAd(error: AdLoadingError) { listener?.onNoAd(error, this) }
    internal override fun onDisplay() { listener?.onDisplay(this) }
    internal override fun onClick() { listener?.onClick(this) }
    internal override fun onDismiss() {
        // Grants a reward on every dismissal, while the SDK calls onReward only once the reward is
        // earned.
        listener?.onReward(Reward("default"), this)
        listener?.onDismiss(this)
    }
}

/** The reward handed to [RewardedAd.RewardedAdListener.onReward]. */
class Reward(val type: String)
