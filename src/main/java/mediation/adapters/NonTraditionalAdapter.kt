/*
 * Base for networks fetched outside the waterfall. getStateMachine creates one FetchStateMachine
 * per fetch and records it both in the request's FetchStateMap and in this adapter's own map,
 * keyed by ad type and instance. It then starts the network fetch, whose completion moves the
 * machine to ready or failed and completes its result future. getCachedAd reads back through the
 * adapter's map, so only the newest machine per key is visible.
 */
package mediation.adapters

import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import java.util.concurrent.ConcurrentHashMap

/**
 * A network whose ads come from bids outside the waterfall: each fetch runs in a state machine that
 * the adapter keeps by ad type and instance, and the bids' prices are read from the fetched ads.
 */
abstract class NonTraditionalAdapter : NetworkAdapter() {
    /**
     * One entry per ad type and instance; a new fetch for the same key replaces the earlier
     * machine.
     */
    private val stateMachines: MutableMap<FetchKey, FetchStateMachine> = ConcurrentHashMap()

    abstract fun isRequestCached(fetchStateMachine: FetchStateMachine): Boolean

    /** The price of the bid that the instance's fetched ad came from. */
    abstract fun getBidPrice(adType: Constants.AdType, instanceId: String): Double?

    abstract fun getBidPriceAverage(adType: Constants.AdType, instanceId: String): Double?

    /** A new state machine for the fetch, kept in the map, whose fetch starts at once. */
    open fun getStateMachine(fetchStateMap: FetchStateMap, fetchOptions: FetchOptions, fetchStartTime: Long): FetchStateMachine {
        val key = FetchKey(fetchOptions.adType, fetchOptions.networkInstanceId)
        val machine = FetchStateMachine(fetchOptions, fetchStateMap.fetchResultFactory)
        fetchStateMap.machines[key] = machine
        stateMachines[key] = machine
        // Runs on whichever thread completes the fetch. A result with a cached ad goes to ready.
        // Anything else, including an error with a null result, goes to failed with the result's
        // failure or UNKNOWN. The future is set only when transitionTo accepts the move.
        fetch(fetchOptions).addListener({ result, error ->
            val cachedAd = result?.cachedAd
            if (cachedAd != null && machine.transitionTo(FetchState.ready)) {
                machine.fetchResultFuture.set(machine.fetchResultFactory.create(cachedAd))
            } else if (machine.transitionTo(FetchState.failed)) {
                machine.fetchResultFuture.set(machine.fetchResultFactory.create(result?.fetchFailure ?: FetchFailure.UNKNOWN))
            }
        }, Runnable::run)
        return machine
    }

    /** The ad fetched for the instance when its fetch is in one of the states, else null. */
    fun getCachedAd(adType: Constants.AdType, instanceId: String, states: List<FetchState>): Any? {
        val machine = stateMachines[FetchKey(adType, instanceId)] ?: return null
        // The state is read under the machine's lock. For example, asking with states [ready]
        // while the machine is failed returns null.
        if (synchronized(machine) { machine.state } !in states) return null
        // A future still pending gives null, so this never blocks on the fetch.
        return machine.fetchResultFuture.takeIf { it.isDone }?.get()?.cachedAd
    }
}
