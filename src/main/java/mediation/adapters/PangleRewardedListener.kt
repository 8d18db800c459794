/*
 * Forwards Pangle rewarded-ad callbacks one-to-one to the owning adapter's click, close, show and
 * reward handlers. The reward's amount and name are only logged, never passed on.
 */
package mediation.adapters

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.fyber.fairbid.internal.Logger

internal class PangleRewardedListener(
    val pangleRewardedAdapter: PangleRewardedAdapter
) : PAGRewardedAdInteractionListener {

    override fun onAdClicked() {
        pangleRewardedAdapter.onClick()
    }

    override fun onAdDismissed() {
        pangleRewardedAdapter.onClose()
    }

    override fun onAdShowed() {
        pangleRewardedAdapter.onShow()
    }

    override fun onUserEarnedReward(rewardItem: PAGRewardItem) {
        Logger.debug("PangleRewardedAdShowListener - onUserEarnedReward triggered " +
                "with rewardItem containing rewardAmount = ${rewardItem.rewardAmount} " +
                "for ${rewardItem.rewardName}"
        )

        pangleRewardedAdapter.grantReward()
    }

    /**
     * A failed reward neither grants anything nor notifies the adapter, so only onUserEarnedReward
     * leads to a reward.
     */
    override fun onUserEarnedRewardFail(code: Int, msg: String?) {
        // Nothing to do here
    }
}
