// Stand-in for the Mintegral (MBridge) SDK (an ad service that is not available here): only the members that the project calls.
package com.mbridge.msdk.newinterstitial.out

import android.content.Context

/** The bidding interstitial: loaded from the won bid's token. */
class MBBidInterstitialVideoHandler(context: Context?, placementId: String?, unitId: String?) :
    MBNewInterstitialHandler(context, placementId, unitId) {

    /** Loads from a bid token; a blank one fails. */
    fun loadFromBid(token: String?) = answer(token, "bid token")
}
