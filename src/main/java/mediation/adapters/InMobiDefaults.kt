/*
 * Holds the extras that InMobiCachedInterstitialAd merges ahead of the CPRA extras on every
 * request.
 */
package mediation.adapters

/** The request extras that every InMobi ad carries: the mediation partner and its version. */
object InMobiDefaults {
    val extras: Map<String, String> = mapOf("tp" to "c_fyber", "tp-ver" to "3.41.2")
}
