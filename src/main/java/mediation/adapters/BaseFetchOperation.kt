/*
 * Acts as the APS bid consumer for a banner slot. Each bid's price point is decoded, a request is
 * built from the price and the bid info, and the load action takes the request from there.
 */
package mediation.adapters

import com.fyber.fairbid.adapters.APSAdapter
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

/** Turns the bid of an APS banner slot into a banner request and loads it with the load action, which completes the fetch. */
abstract class BaseFetchOperation(
    val fetchResultFuture: SettableFuture<DisplayableFetchResult>,
    val uiThreadExecutorService: ExecutorService,
    val contextReference: ContextReference,
    val apsApiWrapper: ApsApiWrapper,
    private val decodePricePoint: PricePointDecoder,
    private val loadAction: (AmazonBannerAdapter) -> Unit
) : APSAdapter.BidInfoConsumer {
    /**
     * Must return an AmazonBannerAdapter, since consume casts the result to that type before
     * loading it.
     */
    abstract fun createRequest(price: Double, bidInfo: String): Any

    override fun consume(pricePoint: String, bidInfo: String) {
        // An undecodable price point fails the fetch as INTERNAL and builds no request.
        val price = decodePricePoint.decode(pricePoint) ?: run {
            fetchResultFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "Unknown APS price point $pricePoint")))
            return
        }
        loadAction(createRequest(price, bidInfo) as AmazonBannerAdapter)
    }
}
