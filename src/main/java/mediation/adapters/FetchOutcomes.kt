/*
 * Maps a finished fetch onto FILL or NO_FILL, and gives null for a timeout so that it counts as
 * neither.
 */
package mediation.adapters

import com.fyber.fairbid.common.lifecycle.FetchResult

/** What a non-traditional fetch came to. */
enum class FetchOutcomes {
    FILL, NO_FILL;

    companion object {
        /** The outcome of a finished fetch; none for a fetch that timed out. */
        fun fromFetchResult(fetchResult: FetchResult): FetchOutcomes? = when {
            fetchResult.isSuccess -> FILL
            // Only a TIMEOUT failure yields null; any other failure, or a failed result with no
            // failure record, falls through to NO_FILL.
            fetchResult.fetchFailure?.errorType == com.fyber.fairbid.ads.RequestFailure.TIMEOUT -> null
            else -> NO_FILL
        }
    }
}
