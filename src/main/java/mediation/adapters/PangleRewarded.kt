package mediation.adapters

/** The Pangle rewarded API that the adapter hands to its cached rewarded ads. */
object PangleRewarded
