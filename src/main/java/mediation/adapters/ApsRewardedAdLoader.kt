package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

class ApsRewardedAdLoader(
    fetchResultFuture: SettableFuture<DisplayableFetchResult>,
    uiThreadExecutorService: ExecutorService,
    contextReference: ContextReference,
    apsApiWrapper: ApsApiWrapper,
    decodePricePoint: PricePointDecoder
) : BiddingCachedAdBase<AmazonRewardedAdapter>(
    fetchResultFuture,
    uiThreadExecutorService,
    contextReference,
    apsApiWrapper,
    decodePricePoint,
    AdapterShutdown
) {
    /**
     * Builds a new adapter with its own display for each bid. Price and bid info are passed
     * through, and the remaining dependencies are shared from this loader.
     */
    override fun createAd(price: Double, bidInfo: String) =
        AmazonRewardedAdapter(
            price,
            bidInfo,
            fetchResultFuture,
            uiThreadExecutorService,
            contextReference,
            apsApiWrapper,
            AdDisplayFactory.createDisplay("newBuilder().build()")
        )
}
