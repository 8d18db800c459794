/*
 * Bridges Vungle's load callback to a pending fetch future, completing it with either the cached
 * rewarded ad or a failure.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.vungle.warren.LoadAdCallback

/** Completes a Vungle rewarded fetch with its cached ad when the load succeeds, else with no fill. */
class RewardedLoadCallback(
    val rewardedAd: VungleCachedRewardedVideoAd,
    val fetchResult: SettableFuture<DisplayableFetchResult>
) : LoadAdCallback {
    override fun onAdLoad(placementReferenceId: String) {
        fetchResult.set(DisplayableFetchResult(rewardedAd))
    }

    override fun onError(placementReferenceId: String, exception: Throwable) {
        // Every load error is reported as NO_FILL, and only the exception's message is kept as the
        // failure text.
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, exception.message)))
    }
}
