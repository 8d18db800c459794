/*
 * A closed set of request failures, each an Exception that carries a message and the
 * FallbackReason it maps to. from() turns any throwable into one of them, so callers can always
 * read a reason.
 */
package mediation.adapters

/** Why a placement request has no fill, and the fallback reason that each gives. */
sealed class PlacementRequestFailure(message: String, val reason: FallbackReason) : Exception(message) {
    class NoFillFailure : PlacementRequestFailure("No fill", FallbackReason.NO_FILL)
    class MarketplaceDisabled : PlacementRequestFailure("The marketplace is disabled", FallbackReason.MARKETPLACE_DISABLED)
    class AuctionNoFill : PlacementRequestFailure("The auction had no fill", FallbackReason.AUCTION_NO_FILL)
    /**
     * A cause without a message gets "Unknown error".
     */
    class UnknownFailure(cause: Exception) : PlacementRequestFailure(cause.message ?: "Unknown error", FallbackReason.UNKNOWN)
    class TimeoutFailure(message: String) : PlacementRequestFailure(message, FallbackReason.TIMEOUT)
    class NetworkFailure(message: String) : PlacementRequestFailure(message, FallbackReason.NETWORK_ERROR)

    companion object {
        /** The failure itself, or an unknown one for any other throwable. */
        fun from(throwable: Throwable?): PlacementRequestFailure = when (throwable) {
            is PlacementRequestFailure -> throwable
            // A null throwable counts as plain no fill, not unknown. Any other throwable is
            // wrapped with its message and itself as the cause. For example, an
            // IOException("timeout") becomes UnknownFailure with reason UNKNOWN, not
            // TimeoutFailure.
            null -> NoFillFailure()
            else -> UnknownFailure(Exception(throwable.message, throwable))
        }
    }
}
