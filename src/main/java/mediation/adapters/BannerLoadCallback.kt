package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.vungle.warren.LoadAdCallback

/**
 * A class which implements [LoadAdCallback] that will be notified when a banner is loaded
 *
 * @param bannerAd the [BannerAd] instance wrapper of the actual banner for which this load
 * callback is for
 * @param fetchResult the [SettableFuture] which will be used to notify the banner status
 */
internal class BannerLoadCallback(
    private val bannerAd: VungleCachedBannerAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : LoadAdCallback {
    override fun onAdLoad(placementReferenceId: String) {
        fetchResult.set(DisplayableFetchResult(bannerAd))
    }

    override fun onError(placementReferenceId: String, exception: Throwable) {
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, exception.message)))
    }
}
