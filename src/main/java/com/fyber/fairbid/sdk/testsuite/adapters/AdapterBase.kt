/*
 * Holds a test-suite instance's fetch and display flags, its last error text and its last request
 * result, and pushes changes to java.util.Observable observers. reportRequestResult stores the
 * result and notifies. onFetchFailure sets the error text first, so observers see it together with
 * the adapter-error result.
 */
package com.fyber.fairbid.sdk.testsuite.adapters

import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import mediation.adapters.AdapterContext
import mediation.adapters.ServiceLocator
import mediation.adapters.WaterfallRequest
import java.util.Observable
import java.util.concurrent.Executor

/**
 * A test-suite controller of one network instance's ad: whether it is fetching or displayed, its last
 * error and request result, which the instance's screen observes. Observers hear on the main thread.
 */
@Suppress("DEPRECATION")
abstract class AdapterBase(
    val placementData: AdapterContext.PlacementData,
    val adapterContext: AdapterContext
) : Observable() {
    val executor: Executor = ServiceLocator.mainThreadExecutor

    @Volatile
    var fetching = false

    @Volatile
    var displayed = false

    private var lastError: String? = null
    private var lastResult: WaterfallRequest.AdRequestResult? = null

    val errorMessage: String? get() = lastError
    val requestResult: WaterfallRequest.AdRequestResult? get() = lastResult

    fun setErrorMessage(message: String?) {
        lastError = message
    }

    override fun notifyObservers() {
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag after notifying. Setting it here makes every call reach the observers.
        setChanged()
        super.notifyObservers()
    }

    /** A failed fetch other than no fill: an adapter error, with the failure's message. */
    fun onFetchFailure(failure: FetchFailure) {
        setErrorMessage(failure.message)
        // Reports with the instance's own placementData.
        reportRequestResult(WaterfallRequest.AdRequestResult.ADAPTER_ERROR, placementData)
    }

    /** Keeps the request result of the instance and tells the observers. */
    fun reportRequestResult(result: WaterfallRequest.AdRequestResult, placementData: AdapterContext.PlacementData) {
        // Logs the placement data that was passed in, which need not be the instance's own.
        Logger.debug("Test suite - ${adapterContext.adapter.canonicalName} instance ${placementData.instanceId}: $result")
        lastResult = result
        notifyObservers()
    }
}
