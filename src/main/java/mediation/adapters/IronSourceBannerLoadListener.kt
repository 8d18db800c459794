/*
 * Turns IronSource demand-only banner callbacks into events for one cached ad. Load success or
 * failure completes the shared fetch future, and shown and clicked events go to the ad's display
 * as a billable impression and a click.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

/**
 * None of the callbacks read instanceId, so each listener instance serves the single cached ad it
 * was built with.
 */
class IronSourceBannerLoadListener(
    val cachedBannerAd: IronSourceCachedBannerAd,
    val fetchResult: SettableFuture<DisplayableFetchResult>,
) : ISDemandOnlyBannerListener {
    override fun onBannerAdLoaded(instanceId: String) {
        fetchResult.set(DisplayableFetchResult(cachedBannerAd))
    }

    override fun onBannerAdLoadFailed(instanceId: String, error: IronSourceError) {
        // Every load error is reported as NO_FILL, keeping IronSource's message text.
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.errorMessage)))
    }

    override fun onBannerAdShown(instanceId: String) {
        cachedBannerAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onBannerAdClicked(instanceId: String) = cachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
}
