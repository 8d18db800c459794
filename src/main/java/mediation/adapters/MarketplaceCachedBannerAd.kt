/*
 * Wraps a marketplace banner as a cached ad. load passes the auction response body and headers to
 * the bridge, along with a callback that holds this ad and the fetch future. show builds a
 * centered container on the UI thread, shows bannerAd in it and publishes the outcome on
 * adDisplay's display event stream. Because that work is posted to the executor, show returns
 * adDisplay before any display event is sent.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

import java.util.concurrent.ExecutorService

import marketplace.MarketplaceBanner
import marketplace.MarketplaceBridge

import org.json.JSONObject

class MarketplaceCachedBannerAd(
    val contextRef: ContextReference,
    val uiThreadExecutorService: ExecutorService,
    val placementId: String,
    val marketplaceBridge: MarketplaceBridge,
    override val adDisplay: AdDisplay
) : MarketplaceCachedAd() {

    /**
     * Always reports available, whether or not bannerAd has been set.
     */
    override fun isAvailable(): Boolean =
        true

    var bannerAd: MarketplaceBanner? = null

    override fun load(
        fetchResult: SettableFuture<DisplayableFetchResult>,
        auctionResponseBody: JSONObject,
        headers: Map<String, String>
    ) {
        Logger.debug("MarketplaceCachedBannerAd - load() called")

        marketplaceBridge.loadBannerAd(placementId, auctionResponseBody, headers, MarketplaceLoadCallback(this, fetchResult))
    }

    override fun show(): AdDisplay {
        Logger.debug("MarketplaceCachedBannerAd - show() called")

        // The view work needs the UI thread, so it is queued there and callers must wait on the
        // display event stream for the outcome.
        uiThreadExecutorService.execute {
            contextRef.foregroundActivity?.let {
                val container = CenteredFrameLayout(it).apply {contentDescription = "FmpNetwork_Banner"
                    tag = "FmpNetwork_Banner"}

                val bannerWrapper = BannerWrapperImpl(bannerAd, container)

                // The listener gets the same wrapper that is sent out in the display result.
                bannerAd?.show(container, MarketplaceCachedBannerAdListener(this, bannerWrapper))

                val result = DisplayResult(bannerWrapper)

                adDisplay.displayEventStream.sendEvent(result)

            } ?: run {
                adDisplay.displayEventStream.sendEvent(
                    DisplayResult(
                        DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR,
                            "There's no foreground activity to show the banner",
                            RequestFailure.UNKNOWN
                        )
                    )
                )
            }

        }

        return adDisplay
    }

}
