/*
 * Carries Pangle's rewarded load result into the adapter's cached ad and its fetch future.
 */
package mediation.adapters

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** Keeps the rewarded ad that Pangle loaded in its cached ad and completes the fetch, or fails it with the mapped error. */
internal class RewardedLoadListener(private val cachedAd: PangleRewardedAdapter) : PAGRewardedAdLoadListener {
    override fun onAdLoaded(ad: PAGRewardedAd) {
        // The ad is stored before the fetch completes, so code waiting on fetchResult already
        // finds it set.
        cachedAd.ad = ad
        cachedAd.fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onError(code: Int, message: String) = cachedAd.onLoadError(PangleErrorMapper.toFetchFailure(code))
}
