/*
 * Encodes the fetch lifecycle as a table of allowed moves, which FetchStateMachine.transitionTo
 * consults before every change of state.
 */
package mediation.adapters

/** The states of a non-traditional network's fetch: fetching, then ready or failed; a ready ad turns dirty once used. */
enum class FetchState {
    fetching, ready, dirty, failed;

    /** Whether a fetch in this state may move to the next one. */
    fun canMoveTo(next: FetchState): Boolean = when (this) {
        // No state may move to itself; for example, fetching to fetching gives false.
        fetching -> next == ready || next == failed
        ready -> next == dirty || next == failed
        dirty -> next == failed
        // Failed is terminal: no state is allowed after it, not even failed again.
        failed -> false
    }
}
