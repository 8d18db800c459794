// Stand-in for the AdColony SDK (an ad service that is not available here): only the members that the project calls.
package com.adcolony.sdk

/** Banner request callbacks; all have empty defaults. */
abstract class AdColonyAdViewListener {
    open fun onRequestFilled(ad: AdColonyAdView) {}
    open fun onRequestNotFilled(zoneId: String) {}
    open fun onClicked(ad: AdColonyAdView) {}
}
