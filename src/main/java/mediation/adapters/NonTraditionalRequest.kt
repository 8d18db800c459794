/*
 * Starts one mediation request's non-traditional network fetches alongside the waterfall. For each
 * network model, request() finds the adapter and builds fetch options from the model, placement,
 * request id and tablet flag. The adapter then creates a state machine in this request's shared
 * FetchStateMap. Each machine's result future is kept, with its start time, in pendingFetches.
 * results and resultsCollected are synchronized and atomic holders for the outcomes read later.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import java.util.Collections
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/** The parallel fetches of a request's non-traditional networks, read when the waterfall ends. */
class NonTraditionalRequest(
    val mediationRequest: MediationRequest,
    val placement: Placement,
    val networkModels: List<NetworkModel>,
    val adapterPool: AdapterPool,
    val impressionsStore: ImpressionDatabase,
    val screenUtils: ScreenUtils,
    val fetchResultFactory: FetchResult.Factory,
    val analyticsReporter: AnalyticsReporter,
    val clockHelper: Utils.Clock,
    val executorService: ScheduledExecutorService
) {
    /**
     * A started fetch: its result future, the clock time it began, and a text naming its instance.
     */
    class PendingFetch(val future: SettableFuture<FetchResult>, val startedAt: Long, val details: String)

    val resultsCollected = AtomicBoolean(false)
    /**
     * Synchronized and insertion-ordered, so iteration follows the order of networkModels.
     */
    val pendingFetches: MutableMap<NetworkModel, PendingFetch> = Collections.synchronizedMap(LinkedHashMap())
    val results: MutableList<NetworkResult> = Collections.synchronizedList(ArrayList())
    val fetchStateMap = FetchStateMap(fetchResultFactory)

    /**
     * Starts a fetch on each non-traditional network through the adapter's state machine, whose fetched
     * ad gives the bid's price; a network without an adapter is left out.
     */
    fun request() {
        for (model in networkModels) {
            // A model whose name has no adapter in the pool is skipped and gets no pending entry.
            val adapter = adapterPool.getAdapter(model.name, true) as NonTraditionalAdapter? ?: continue
            // The same start time goes to the state machine and to the pending entry, so both
            // measure from one moment.
            val startedAt = clockHelper.now()
            val options = FetchOptions(model.name, model.adType, model.instanceId, placement, mediationRequest.requestId, screenUtils.isTablet)
            val machine = adapter.getStateMachine(fetchStateMap, options, startedAt)
            pendingFetches[model] = PendingFetch(machine.fetchResultFuture, startedAt, "instance ${model.instanceId}")
        }
    }

    companion object {
        /** Logs what the network's fetch came to, at its price. */
        fun logFetchOutcome(networkModel: NetworkModel, outcome: FetchOutcomes, pricingValue: Double) {
            // For example, a model named "net" with instance "12" logs "net (12): <outcome> at
            // <price>".
            Logger.debug("NonTraditionalNetworksRequest - ${networkModel.name} (${networkModel.instanceId}): $outcome at $pricingValue")
        }
    }
}
