/*
 * Builds each HyBid ad object with the given listener, choosing the constructor by whether an app
 * token is given.
 */
package mediation.adapters

import android.content.Context
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd
import net.pubnative.lite.sdk.views.HyBidAdView

/** Creates the HyBid SDK's ad objects for the Verve adapter's ads. */
class VerveSdkApiWrapper {
    fun createAdView(context: Context): HyBidAdView = HyBidAdView(context)

    /**
     * With a token, the SDK constructor takes the app token before the zone ID; without one, it
     * takes the zone alone.
     */
    fun createInterstitialAd(context: Context, zoneId: String, appToken: String?, listener: HyBidInterstitialAd.Listener): HyBidInterstitialAd =
        if (appToken != null) HyBidInterstitialAd(context, appToken, zoneId, listener) else HyBidInterstitialAd(context, zoneId, listener)

    fun createRewardedAd(context: Context, zoneId: String, listener: HyBidRewardedAd.Listener): HyBidRewardedAd =
        HyBidRewardedAd(context, zoneId, listener)

    /**
     * Uses the same token-first argument order as the interstitial.
     */
    fun createRewardedAdWithAppToken(context: Context, zoneId: String, appToken: String, listener: HyBidRewardedAd.Listener): HyBidRewardedAd =
        HyBidRewardedAd(context, appToken, zoneId, listener)
}
