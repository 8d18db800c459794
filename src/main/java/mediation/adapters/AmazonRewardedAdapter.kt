/*
 * Rewarded variant of the APS adapter base. It passes every constructor argument unchanged to
 * AdapterBase and adds only a fixed name and an interstitial listener that wraps this adapter in
 * ApsRewardedAdWrapper.
 */
package mediation.adapters

import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

import java.util.concurrent.ExecutorService

class AmazonRewardedAdapter(
    price: Double,
    bidInfo: String,
    fetchFuture: SettableFuture<DisplayableFetchResult>,
    uiThreadExecutorService: ExecutorService,
    contextReference: ContextReference,
    apsApiWrapper: ApsApiWrapper,
    adDisplay: AdDisplay
) : AdapterBase(
    price, bidInfo, fetchFuture, uiThreadExecutorService, contextReference, apsApiWrapper, adDisplay
) {

    override val name: String
        get() = "AmazonRewardedAdapter"

    /**
     * Each call builds a new wrapper bound to this adapter.
     */
    override fun createInterstitialListener(): DTBAdInterstitialListener {
        return ApsRewardedAdWrapper(this)
    }
}
