/*
 * Consumes APS bids for a full-screen slot and holds at most one live ad, which each decodable bid
 * replaces.
 */
package mediation.adapters

import com.fyber.fairbid.adapters.APSAdapter
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

/**
 * Turns the bid of a full-screen APS slot into an ad and loads it, which completes the fetch; the
 * ad of an earlier bid for the same fetch is stopped with the stop action.
 */
abstract class BiddingCachedAdBase<T : AdapterBase>(
    val fetchResultFuture: SettableFuture<DisplayableFetchResult>,
    val uiThreadExecutorService: ExecutorService,
    val contextReference: ContextReference,
    val apsApiWrapper: ApsApiWrapper,
    private val decodePricePoint: PricePointDecoder,
    private val stopAction: (T) -> Unit
) : APSAdapter.BidInfoConsumer {
    private var currentAd: T? = null

    abstract fun createAd(price: Double, bidInfo: String): T

    /**
     * Synchronized so that two bids arriving together cannot both read the old ad and leave one
     * new ad unstopped.
     */
    @Synchronized
    override fun consume(pricePoint: String, bidInfo: String) {
        // An undecodable price point fails the fetch and keeps the current ad as it is.
        val price = decodePricePoint.decode(pricePoint) ?: run {
            fetchResultFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "Unknown APS price point $pricePoint")))
            return
        }
        // The stop comes before the create: bid A then bid B stops A and leaves B loading as the
        // current ad.
        currentAd?.let(stopAction)
        currentAd = createAd(price, bidInfo).also { it.load() }
    }
}
