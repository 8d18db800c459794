/*
 * Routes ironSource's instance-keyed rewarded video callbacks to FairBid objects kept in two maps.
 * A load success or failure removes the pendingFetches entry and completes its future once. Open,
 * click and reward look the id up in cachedRewardedAds without removing it. Show failure and close
 * remove the entry, and a close first completes the reward as false, so the reward listener always
 * ends up set when the close arrives.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.concurrent.ConcurrentHashMap

/**
 * ironSource's one rewarded video listener: by instance id, completes the pending fetches and sends
 * the display events and the reward to the ad that is showing; a close without a reward completes it as false.
 */
class IronSourceRewardedListener : ISDemandOnlyRewardedVideoListener {
    /**
     * Holds one entry per instance id; a later put for the same id replaces the earlier future and
     * ad.
     */
    val pendingFetches = ConcurrentHashMap<String, Pair<SettableFuture<DisplayableFetchResult>, IronSourceCachedRewardedAd>>()
    val cachedRewardedAds = ConcurrentHashMap<String, IronSourceCachedRewardedAd>()

    override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
        pendingFetches.remove(instanceId)?.let { (fetchResult, cachedAd) -> fetchResult.set(DisplayableFetchResult(cachedAd)) }
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError) {
        pendingFetches.remove(instanceId)?.first?.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.errorMessage)))
    }

    override fun onRewardedVideoAdOpened(instanceId: String) {
        cachedRewardedAds[instanceId]?.adDisplay?.displayEventStream?.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String, error: IronSourceError) {
        cachedRewardedAds.remove(instanceId)?.adDisplay?.displayEventStream?.sendEvent(
            DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error.errorMessage, null))
        )
    }

    override fun onRewardedVideoAdClicked(instanceId: String) {
        cachedRewardedAds[instanceId]?.adDisplay?.clickEventStream?.sendEvent(true)
    }

    override fun onRewardedVideoAdRewarded(instanceId: String) {
        // The entry stays in the map so the close can still find this ad.
        cachedRewardedAds[instanceId]?.adDisplay?.rewardListener?.set(true)
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        cachedRewardedAds.remove(instanceId)?.adDisplay?.run {
            // Set before close. It is the only place in this class where a missing reward is
            // reported.
            rewardListener.set(false)
            closeListener.set(true)
        }
    }
}
