package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.RewardedAd

/**
 * Holds the cached ad and the fetch future given at construction. It declares no listener methods.
 */
class RewardedAdCallback(
    private val rewardedAd: CachedRewardedAd2,
    private val fetchResult: SettableFuture<DisplayableFetchResult?>
) : RewardedAd.RewardedAdListener {
}
