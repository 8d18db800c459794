package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.AdLoadingError
import com.my.target.ads.Reward
import com.my.target.ads.RewardedAd

/**
 * Holds the cached ad and the fetch future given at construction: completes the fetch and sends the
 * display events and the reward to the cached ad's AdDisplay; a close without a reward completes it as false.
 */
class RewardedAdCallback(
    private val rewardedAd: MyTargetCachedRewardedAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : RewardedAd.RewardedAdListener {
    private val adDisplay get() = rewardedAd.adDisplay

    override fun onLoad(ad: RewardedAd) {
        fetchResult.set(DisplayableFetchResult(rewardedAd))
    }

    override fun onNoAd(error: AdLoadingError, ad: RewardedAd) {
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.message)))
    }

    override fun onDisplay(ad: RewardedAd) {
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onClick(ad: RewardedAd) = adDisplay.clickEventStream.sendEvent(true)

    override fun onReward(reward: Reward, ad: RewardedAd) {
        adDisplay.rewardListener.set(true)
    }

    override fun onDismiss(ad: RewardedAd) {
        adDisplay.rewardListener.set(false)
        adDisplay.closeListener.set(true)
    }
}
