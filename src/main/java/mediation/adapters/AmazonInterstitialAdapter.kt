/*
 * Specialises the APS base adapter for interstitials. Its listener is an AdapterWrapperBase around
 * the adapter itself, so APS load, open, impression, click and close events reach this adapter's
 * callbacks. The reward callback that a completed video triggers is emptied.
 */
package mediation.adapters

import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

/** One APS interstitial bid, loaded and shown as an interstitial (no reward). */
class AmazonInterstitialAdapter(
    price: Double,
    bidInfo: String,
    fetchFuture: SettableFuture<DisplayableFetchResult>,
    uiThreadExecutorService: ExecutorService,
    contextReference: ContextReference,
    apsApiWrapper: ApsApiWrapper,
    adDisplay: AdDisplay
) : AdapterBase(price, bidInfo, fetchFuture, uiThreadExecutorService, contextReference, apsApiWrapper, adDisplay) {
    override val name: String
        get() = "AmazonInterstitialAdapter"

    /**
     * Makes a new wrapper on each call, and every wrapper forwards to this same adapter.
     */
    override fun createInterstitialListener(): DTBAdInterstitialListener = AdapterWrapperBase(this)

    /** An interstitial earns no reward, even for a completed video. */
    override fun onRewarded() {
    }
}
