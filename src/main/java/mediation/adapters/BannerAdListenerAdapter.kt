/*
 * Bridges Mintegral banner callbacks into the mediation layer: a load result sets the shared fetch
 * future to either the cached banner or a failure, and impressions and clicks are passed to the
 * banner's display listeners.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.out.BannerAdListener

class BannerAdListenerAdapter(
    val bannerAd: MintegralCachedBannerAd,
    val fetchResult: SettableFuture<DisplayableFetchResult>
) : BannerAdListener {
    override fun onLoadSuccess(unitId: String?) {
        fetchResult.set(DisplayableFetchResult(bannerAd))
    }

    override fun onLoadFailed(unitId: String?, message: String?) {
        // Every load failure is reported as NO_FILL, whatever reason the message gives.
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, message)))
    }

    override fun onLogImpression(unitId: String?) {
        bannerAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onClick(unitId: String?) = bannerAd.adDisplay.clickEventStream.sendEvent(true)
}
