// Stand-in for the exchange SDK (an ad service that is not available here): a loaded rewarded ad, only the members that the project calls.
package marketplace

import android.app.Activity

/** Raises onRewarded and then onClosed when close() is called. */
class MarketplaceRewardedAd : CachedAd(true) {
    fun show(activity: Activity, listener: MarketplaceShowListener) = showAd(activity, listener)
}
