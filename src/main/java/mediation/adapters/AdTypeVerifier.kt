/*
 * Decides whether the ad that GamInterceptor holds for an activity has the expected format. It is
 * used as the type check inside an ActivityCheck. It returns false whenever interception is turned
 * off.
 */
package mediation.adapters

import android.app.Activity
import android.util.Log
import com.fyber.fairbid.internal.Constants

class AdTypeVerifier(val adType: Constants.AdType) : (Activity) -> Boolean {
    override fun invoke(activity: Activity): Boolean {
        val detectedAdType = if (!GamInterceptor.config.isEnabled.value) {
            null
        } else {
            val uncastedStoredAd = GamInterceptor.findAd(activity)
            if (uncastedStoredAd == null) {
                Constants.AdType.UNKNOWN
            } else {
                runCatching {
                    // Only the two format strings below map to a type. Any other string, or an
                    // exception from the lookups, gives UNKNOWN.
                    when (GamInterceptor.getAdFormat(GamInterceptor.getAdObject(uncastedStoredAd))) {
                        "interstitial_mb" -> Constants.AdType.INTERSTITIAL
                        "reward_mb" -> Constants.AdType.REWARDED
                        else -> Constants.AdType.UNKNOWN
                    }
                }.onFailure {
                    if (DebugConfig.isLoggingEnabled) {
                        Log.e("Snoopy", "GAMInterceptor - Impossible to extract data from ad", it)
                    }
                }.getOrDefault(Constants.AdType.UNKNOWN)
            }
        }
        // With interception off, detectedAdType is null and never equals the non-null adType, so
        // the check fails.
        return detectedAdType == adType
    }
}
