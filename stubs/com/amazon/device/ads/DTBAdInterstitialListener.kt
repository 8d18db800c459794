// Stand-in for the Amazon APS SDK (an ad service that is not available here): only the members that the project calls.
package com.amazon.device.ads

import android.view.View

/** Interstitial events, all optional. */
interface DTBAdInterstitialListener {
    fun onAdLoaded(adView: View) {}
    fun onAdFailed(adView: View) {}
    fun onAdOpen(adView: View) {}
    fun onImpressionFired(adView: View) {}
    fun onAdClicked(adView: View) {}
    fun onVideoCompleted(adView: View) {}
    fun onAdClosed(adView: View) {}
}
