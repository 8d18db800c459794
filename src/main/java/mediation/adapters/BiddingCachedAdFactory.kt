package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

/**
 * Passes AdapterStopAction to the base class as its stop action.
 */
class BiddingCachedAdFactory(
    fetchResultFuture: SettableFuture<DisplayableFetchResult>,
    uiThreadExecutorService: ExecutorService,
    contextReference: ContextReference,
    apsApiWrapper: ApsApiWrapper,
    decodePricePoint: PricePointDecoder,
) : BiddingCachedAdBase<AmazonInterstitialAdapter>(
    fetchResultFuture,
    uiThreadExecutorService,
    contextReference,
    apsApiWrapper,
    decodePricePoint,
    AdapterStopAction
) {
    /**
     * Wraps the bid price and bid info with this ad's config, placement, instance and pool. Each
     * call gets a new display object from AdDisplayFactory.
     */
    override fun createAd(price: Double, bidInfo: String): AmazonInterstitialAdapter {
        return AmazonInterstitialAdapter(
            price,
            bidInfo,
            fetchResultFuture,
            uiThreadExecutorService,
            contextReference,
            apsApiWrapper,
            AdDisplayFactory.createDisplay("newBuilder().build()")
        )
    }
}
