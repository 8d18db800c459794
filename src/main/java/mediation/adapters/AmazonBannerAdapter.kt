/*
 * Loads an Amazon banner for a given bid. A programmatic load fails at once with a no-fill
 * failure. Any other load builds the ad view on the UI executor and fetches it with the bid info.
 * The returned future is set here only on the programmatic path; on the other path this code only
 * starts the fetch and passes this adapter to AmazonBannerListener.
 */
package mediation.adapters

import com.amazon.device.ads.DTBAdView
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

class AmazonBannerAdapter(
    bidPrice: Double,
    private val bidInfo: String,
    private val width: Int,
    private val height: Int,
    fetchFuture: SettableFuture<DisplayableFetchResult>,
    private val uiThreadExecutorService: ExecutorService,
    private val contextReference: ContextReference,
    private val apsApiWrapper: ApsApiWrapper,
    private val screenUtils: ScreenUtils,
    override val adDisplay: AdDisplay
) :
    BaseFetchAdapter(bidPrice, fetchFuture) {

    /**
     * Assigned only when fetchAmazonAd runs, after fetchAd is called; because it is lateinit,
     * reading it earlier or after a programmatic load throws.
     */
    lateinit var amazonAdView: DTBAdView

    fun load(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        if (fetchOptions.isPmnLoad) {
            fetchFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.NO_FILL,
                        "AmazonBannerAdapter - Amazon does not have programmatic banners."
                    )
                )
            )
        } else {
            Logger.debug("AmazonBannerAdapter - load() called")
            // The view is built and fetched on the UI executor, so load returns before the fetch
            // starts.
            uiThreadExecutorService.execute { fetchAmazonAd() }
        }
        // Both paths return the same future; only the programmatic path has already set it.
        return fetchFuture
    }

    private fun fetchAmazonAd() {
        val context = contextReference.applicationContext
        val adView = DTBAdView(context, AmazonBannerListener(this))
        adView.fetchAd(bidInfo)
        amazonAdView = adView
    }
}
