// Stand-in for the exchange SDK (an ad service that is not available here): the ad-loading interface, only the members that the project calls.
package marketplace

import org.json.JSONObject

/** Loads an auction-won ad for a placement id; the answer comes through the listener. */
interface MarketplaceBridge {
    fun loadInterstitial(placementId: String, auctionResponseBody: JSONObject, headers: Map<String, String>, listener: InterstitialLoadListener)
    fun loadAd(placementId: String, auctionResponseBody: JSONObject, headers: Map<String, String>, listener: RewardedLoadListener)
    fun loadBannerAd(placementId: String, auctionResponseBody: JSONObject, headers: Map<String, String>, listener: BannerLoadListener)
}
