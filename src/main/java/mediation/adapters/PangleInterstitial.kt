package mediation.adapters

/** The Pangle interstitial API that the adapter hands to its cached interstitials. */
object PangleInterstitial
