/*
 * Picks the AdUnitProvider unit that matches an ad type; UNKNOWN has no unit and throws
 * IllegalArgumentException instead.
 */
package mediation.adapters

import com.fyber.fairbid.internal.Constants

fun AdUnitProvider.selectAdUnit(adType: Constants.AdType): AdUnit {
    return when (adType) {
        Constants.AdType.BANNER -> banner()
        Constants.AdType.REWARDED -> rewarded()
        Constants.AdType.INTERSTITIAL -> interstitial()
        Constants.AdType.UNKNOWN -> throw IllegalArgumentException("Should not happen\u2122")
    }

}
