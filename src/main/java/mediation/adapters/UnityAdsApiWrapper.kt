package mediation.adapters

/** The Unity Ads API that the adapter is built with. */
class UnityAdsApiWrapper
