// Stand-in for the InMobi SDK (an ad service that is not available here): only the members that the project calls.
package com.inmobi.ads.listeners

import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner

/** Banner events. An abstract class with no abstract members. */
abstract class BannerAdEventListener {
    open fun onAdLoadSucceeded(ad: InMobiBanner) {}
    open fun onAdLoadFailed(ad: InMobiBanner, status: InMobiAdRequestStatus) {}
    open fun onAdImpression(ad: InMobiBanner) {}
    open fun onAdClicked(ad: InMobiBanner) {}
}
