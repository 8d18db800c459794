package mediation.adapters

/**
 * A simple container class that encapsulates an object that handles Verve interstitials.
 */
internal class VerveInterstitialAdapterWrapper(interstitialAdapter: AdAdapter) :
    AdapterWrapperBase<AdAdapter>(interstitialAdapter)
