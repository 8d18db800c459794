package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.vungle.warren.LoadAdCallback

/**
 * Pairs a cached Vungle interstitial with the future its load should complete.
 */
class InterstitialLoadCallback(
    val interstitialAd: VungleCachedInterstitial,
    val fetchResult: SettableFuture<DisplayableFetchResult>
) : LoadAdCallback {
}
