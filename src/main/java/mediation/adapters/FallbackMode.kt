package mediation.adapters

/** One step of the fallback order: the waterfall's winner, the exchange's, or the waterfall's after the exchange's. */
enum class FallbackMode { WATERFALL, EXCHANGE, WATERFALL_AFTER_EXCHANGE }
