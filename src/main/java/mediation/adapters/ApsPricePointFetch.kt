/*
 * Builds banner requests for a price-point fetch. The base operation is given the result future,
 * UI-thread executor, context reference, API wrapper, price decoder and a load action made from
 * the fetch options. createRequest turns a price and its bid info into an AmazonBannerAdapter
 * sized by this fetch's width and height.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

class ApsPricePointFetch(
    private val width: Int,
    private val height: Int,
    private val screenUtils: ScreenUtils,
    fetchOptions: FetchOptions,
    fetchResultFuture: SettableFuture<DisplayableFetchResult>,
    uiThreadExecutorService: ExecutorService,
    contextReference: ContextReference,
    apsApiWrapper: ApsApiWrapper,
    decodePricePoint: PricePointDecoder
) : BaseFetchOperation(
    fetchResultFuture,
    uiThreadExecutorService,
    contextReference,
    apsApiWrapper,
    decodePricePoint,
    LoadAdapterAction(fetchOptions)
) {
    override fun createRequest(price: Double, bidInfo: String): Any {
        // The future, executor, context and wrapper used here come from the base operation, so
        // they are the same objects passed to the constructor; only the size and screen utilities
        // are held by this class.
        return AmazonBannerAdapter(
            price,
            bidInfo,
            width,
            height,
            fetchResultFuture,
            uiThreadExecutorService,
            contextReference,
            apsApiWrapper,
            screenUtils,
            AdDisplayFactory.createDisplay("newBuilder().build()")
        )
    }
}
