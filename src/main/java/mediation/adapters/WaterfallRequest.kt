/*
 * requestNetwork() fetches from an item's adapter, and its listener finishes on a fill or calls
 * next(). next() takes the following item from networkIterator, or finishes when none is left, so
 * the chain has to start from an item taken from that same iterator. startTimer() runs beside the
 * chain and ends it when time runs out. finish() sets waterfallAuditFuture once, and
 * requestNetwork() does nothing afterwards.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.common.concurrency.ExecutorPool
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The waterfall: asks the traditional networks one at a time, in order, until one fills, and ends at
 * the first fill, when every network has answered, or when the time to answer (tta) runs out.
 */
class WaterfallRequest(builder: Builder) {
    enum class Status { FILL, NO_FILL, TIMEOUT }

    /** The outcome of one network instance's request, as the test suite reports it. */
    enum class AdRequestResult { FILL, NO_FILL, ADAPTER_ERROR }

    class Builder(
        val placement: Placement,
        val adapterPool: AdapterPool,
        val impressionsStore: ImpressionDatabase,
        val screenUtils: ScreenUtils,
        val networkModels: List<NetworkModel>,
        val analyticsReporter: AnalyticsReporter,
        val fetchResultFactory: FetchResult.Factory
    ) {
        /**
         * In milliseconds; the default 60_000 gives a 60-second time to answer.
         */
        var ttaMillis: Int = 60_000
        var mediationRequest: MediationRequest? = null
        var clockHelper: Utils.Clock = Utils.Clock()
    }

    /** One network of the waterfall and its result so far. */
    class Item(val networkModel: NetworkModel, @Volatile var fetchResult: FetchResult, @Volatile var adapter: NetworkAdapter? = null)

    val placement = builder.placement
    val analyticsReporter = builder.analyticsReporter
    /**
     * Without one from the builder, a new request is made from the placement's ad type and ID.
     */
    val mediationRequest: MediationRequest = builder.mediationRequest ?: MediationRequest(placement.adType, placement.id)
    private val adapterPool = builder.adapterPool
    private val screenUtils = builder.screenUtils
    private val factory = builder.fetchResultFactory
    private val ttaMillis = builder.ttaMillis
    val traditionalNetworks: List<Item> = builder.networkModels.map { Item(it, factory.notYetRequested()) }
    val networkIterator: Iterator<Item> = traditionalNetworks.iterator()
    val waterfallAuditFuture: SettableFuture<List<NetworkResult>> = SettableFuture.create()
    private val finished = AtomicBoolean(false)

    /** Ends the waterfall when its time to answer runs out; a network that has not answered counts as timed out. */
    fun startTimer() {
        ExecutorPool.getInstance().schedule({
            // An item whose fetch is still running also holds the not-yet-requested result,
            // because requestNetwork() changes it only in the listener. Both unanswered and
            // unreached networks therefore become TIMEOUT.
            traditionalNetworks.filter { it.fetchResult.fetchFailure?.errorType == RequestFailure.NOT_YET_REQUESTED }
                .forEach { it.fetchResult = factory.failure(FetchFailure.TIMEOUT) }
            if (!finished.get()) Logger.debug("WaterfallRequest - the time to answer ran out")
            // If the waterfall already ended, the log is skipped and finish() returns at once.
            finish()
        }, ttaMillis.toLong(), TimeUnit.MILLISECONDS)
    }

    /** Fetches from the item's network; a fill ends the waterfall, anything else moves on to the next network. */
    fun requestNetwork(item: Item, isRetry: Boolean) {
        // Stops a chain that a fill or the timer already ended, including the next() that a late
        // answer triggers.
        if (finished.get()) return
        val model = item.networkModel
        val adapter = adapterPool.getAdapter(model.name, true)
        item.adapter = adapter
        if (adapter == null) {
            item.fetchResult = factory.failure(FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No adapter for ${model.name}"))
            next()
            return
        }
        val options = FetchOptions(model.name, model.adType, model.instanceId, placement, mediationRequest.requestId, screenUtils.isTablet)
        // Success needs a non-null, successful result and no error; otherwise the result's own
        // failure is kept, or an UNKNOWN one is made with the error's message.
        adapter.fetch(options).addListener({ result, error ->
            item.fetchResult = if (result != null && error == null && result.isSuccess) factory.success()
            else factory.failure(result?.fetchFailure ?: FetchFailure(RequestFailure.UNKNOWN, error?.message))
            // With networks A, B and C, A's no-fill leads to next(), B fills and finish() ends the
            // waterfall, and C keeps its not-yet-requested result until the timer marks it
            // TIMEOUT.
            if (item.fetchResult.isSuccess) finish() else next()
        }, ExecutorPool.getInstance())
    }

    private fun next() {
        if (networkIterator.hasNext()) requestNetwork(networkIterator.next(), false) else finish()
    }

    /** Ends the waterfall once, with every network's result so far. */
    fun finish() {
        // Only the first caller passes; the timer, a fill and the last no-fill can all get here.
        if (!finished.compareAndSet(false, true)) return
        waterfallAuditFuture.set(traditionalNetworks.map {
            NetworkResult.Builder(it.fetchResult, it.networkModel, it.adapter, mediationRequest.requestId).build()
        })
    }
}
