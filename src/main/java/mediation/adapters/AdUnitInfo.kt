package mediation.adapters

/** The ad unit that an event is about. */
data class AdUnitInfo(val adUnitId: Int)
