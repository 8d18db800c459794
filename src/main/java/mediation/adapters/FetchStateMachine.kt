/*
 * Tracks one fetch's state through guarded moves and holds the future that carries its result,
 * beside the options and result factory it was built with.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult

/** One fetch of a non-traditional network through its states; its result future completes when the fetch ends. */
class FetchStateMachine(val fetchOptions: FetchOptions, val fetchResultFactory: FetchResult.Factory) {
    val fetchResultFuture: SettableFuture<FetchResult> = SettableFuture.create()

    /**
     * Only transitionTo writes this, so every change goes through the table and the lock.
     */
    var state: FetchState = FetchState.fetching
        private set

    /** Moves to the state when the current one allows it, and tells whether it did. */
    @Synchronized
    fun transitionTo(next: FetchState): Boolean {
        // A refused move, such as failed to ready, leaves the state as it was and returns false,
        // so a late or repeated event changes nothing.
        if (!state.canMoveTo(next)) return false
        state = next
        return true
    }
}
