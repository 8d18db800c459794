/*
 * Decides whether an adapter may fetch a new ad, given what is already on screen, with the
 * constraint value as the receiver. The OnScreenAdTracker is asked either about one instance of an
 * ad type or about the set of on-screen networks, and true means fetching is allowed.
 */
package mediation.adapters

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen

internal fun FetchConstraintsWhileOnScreen.canFetchOnScreen(
    onScreenAdTracker: OnScreenAdTracker,
    instanceId: String,
    adType: Constants.AdType,
    networkName: String
): Boolean {
    return when (this) {
        // INSTANCE blocks a fetch only while this exact instance of this ad type is on screen.
        FetchConstraintsWhileOnScreen.INSTANCE -> {
            val isShowing = onScreenAdTracker.isInstanceOnScreen(adType, instanceId)
            Logger.debug(
                "NetworkAdapter - " +
                    "($networkName) is ($adType -> $instanceId) showing? $isShowing"
            )
            !isShowing
        }
        // BANNER_INSTANCE applies the instance check to banners only; any other ad type may always
        // fetch, e.g. an interstitial gets true even while it is showing.
        FetchConstraintsWhileOnScreen.BANNER_INSTANCE -> {
            if (adType != Constants.AdType.BANNER) {
                true
            } else {
                val isShowing = onScreenAdTracker.isInstanceOnScreen(adType, instanceId)
                Logger.debug(
                    "NetworkAdapter - " +
                        "($networkName) is ($adType -> $instanceId) showing? $isShowing"
                )
                !isShowing
            }
        }
        // ADTYPE blocks while any on-screen network model has the same ad type, whatever its
        // instance.
        FetchConstraintsWhileOnScreen.ADTYPE -> {
            val isShowing = onScreenAdTracker.onScreenNetworks.any { networkModel ->
                networkModel.adType == adType
            }
            Logger.debug(
                "NetworkAdapter - " +
                    "($networkName) is ($adType) showing? $isShowing"
            )
            !isShowing
        }
        // ALL blocks while anything at all is on screen, and writes no log for this case.
        FetchConstraintsWhileOnScreen.ALL -> {
            val isShowingAnyAd = onScreenAdTracker.onScreenNetworks.isNotEmpty()
            !isShowingAnyAd
        }
        FetchConstraintsWhileOnScreen.NONE -> {
            true
        }
    }
}
