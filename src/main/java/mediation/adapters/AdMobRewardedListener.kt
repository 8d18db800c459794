/*
 * Completes a Google rewarded fetch future from the load outcome, updating the cached ad first.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/** Completes a Google rewarded fetch: keeps the loaded ad in the cached ad, or fails the fetch with the load error. */
open class AdMobRewardedListener(
    private val cachedAd: AdMobCachedAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : RewardedAdLoadCallback() {
    override fun onAdLoaded(ad: RewardedAd) {
        // The ad is stored before the future is set, so whoever receives the result finds the ad
        // already held and available.
        cachedAd.onLoad(ad)
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        cachedAd.onFetchError(loadAdError)
        fetchResult.set(DisplayableFetchResult(AdapterUtils.toFetchFailure(loadAdError)))
    }
}
