// Stand-in for the InMobi SDK (an ad service that is not available here): only the members that the project calls.
package com.inmobi.ads.listeners

import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial

/** Interstitial and rewarded events; every member has an empty default body. */
abstract class InterstitialAdEventListener {
    open fun onAdLoadSucceeded(ad: InMobiInterstitial) {}
    open fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {}
    open fun onAdDisplayed(ad: InMobiInterstitial) {}
    open fun onAdImpression(ad: InMobiInterstitial) {}
    open fun onAdClicked(ad: InMobiInterstitial) {}
    open fun onRewardsUnlocked(ad: InMobiInterstitial, rewards: Map<Any, Any>) {}
    open fun onAdDismissed(ad: InMobiInterstitial) {}
}
