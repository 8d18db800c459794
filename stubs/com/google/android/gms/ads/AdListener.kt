// Stand-in for the Google Mobile Ads SDK (an ad service that is not available here): only the members that the project calls.
package com.google.android.gms.ads

/** Events of a banner view; the project's listeners override what they need. */
abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
}
