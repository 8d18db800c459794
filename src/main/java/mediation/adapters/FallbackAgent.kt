/*
 * Describes a fallback source that moves through a fixed state machine, from INITIALIZED through
 * the auction to a loaded or unloaded fill, with listeners for state changes.
 */
package mediation.adapters

import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest

/** A second source of a fill, used when the request's own has none. */
interface FallbackAgent {
    enum class State {
        INITIALIZED, REQUESTING, FILL, NO_FILL, LOADING, LOADED, NOT_LOADED, EXPIRED;

        /** The states that this one may change to. */
        val nextStates: Collection<State>
            get() = when (this) {
                INITIALIZED -> listOf(REQUESTING)
                REQUESTING -> listOf(FILL, NO_FILL)
                FILL -> listOf(LOADING, EXPIRED)
                LOADING -> listOf(LOADED, NOT_LOADED)
                // These four states are final, and no state follows them. A full run goes
                // INITIALIZED, REQUESTING, FILL, LOADING, LOADED, and a FILL may instead move to
                // EXPIRED.
                NO_FILL, LOADED, NOT_LOADED, EXPIRED -> emptyList()
            }
    }

    fun interface Listener {
        fun onStateChanged(oldState: State, newState: State)
    }

    fun startFallbackAuction()
    fun getAuctionResponse(): ExchangeResponse?
    fun getCurrentState(): State
    fun getBidPrice(): Double?
    fun isFilled(): Boolean
    fun removeListener(listener: Listener)
    /**
     * ExchangeFallbackListener fits as actionBeforeLoad. The returned result may be null.
     */
    fun loadFallback(loaderMediationRequest: MediationRequest, actionBeforeLoad: (ExchangeResponse) -> Unit): NetworkResult?
}
