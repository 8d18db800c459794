// Stand-in for the Pangle rewarded ads (an ad service that is not available here): show raises shown then the reward; close()/click() drive the rest.
package com.bytedance.sdk.openadsdk.api.reward

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.PAGAd
import com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.PAGRequest

class PAGRewardedRequest : PAGRequest()

class PAGRewardItem(val rewardAmount: Int, val rewardName: String)

interface PAGRewardedAdLoadListener : PAGLoadListener<PAGRewardedAd>

interface PAGRewardedAdInteractionListener : PAGAdInteractionListener {
    fun onUserEarnedReward(rewardItem: PAGRewardItem)
    fun onUserEarnedRewardFail(code: Int, msg: String?)
}

class PAGRewardedAd internal constructor() : PAGAd<PAGRewardedAdInteractionListener>() {
    fun show(activity: Activity) = shown(activity, "Rewarded")

    /**
     * The reward is always granted right when the ad is shown, at a fixed amount of 1, rather than
     * after the user has watched it.
     */
    override fun onShown(listener: PAGRewardedAdInteractionListener) = listener.onUserEarnedReward(PAGRewardItem(1, "reward"))

    companion object {
        @JvmStatic fun loadAd(slotId: String, request: PAGRewardedRequest, listener: PAGRewardedAdLoadListener) =
            load(slotId, listener) { PAGRewardedAd() }
    }
}
