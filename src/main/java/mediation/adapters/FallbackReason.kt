package mediation.adapters

/** Why a request fell back from its first choice. */
enum class FallbackReason { EXCHANGE_FALLBACK, NO_FILL, AUCTION_NO_FILL, MARKETPLACE_DISABLED, TIMEOUT, NETWORK_ERROR, UNKNOWN }
