/*
 * Handles Meta's banner AdListener. Load and error complete the fetch future, with errors mapped
 * to a RequestFailure by MetaNetworkAdapter.ErrorMapper, and impressions and clicks go to the
 * cached ad's AdDisplay.
 */
package mediation.adapters

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** Completes a Meta banner's fetch and sends its impression and clicks to the cached ad's AdDisplay. */
class MetaBannerLoadCallback(
    private val cachedAd: MetaCachedBannerAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : AdListener {
    override fun onAdLoaded(ad: Ad) {
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onError(ad: Ad, error: AdError) {
        fetchResult.set(DisplayableFetchResult(FetchFailure(MetaNetworkAdapter.ErrorMapper.toRequestFailure(error), error.errorMessage)))
    }

    override fun onLoggingImpression(ad: Ad) {
        cachedAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked(ad: Ad) = cachedAd.adDisplay.clickEventStream.sendEvent(true)
}
