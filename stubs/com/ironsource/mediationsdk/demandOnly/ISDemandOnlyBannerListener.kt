// Stand-in for the ironSource SDK (an ad service that is not available here): only the members that the project calls.
package com.ironsource.mediationsdk.demandOnly

import com.ironsource.mediationsdk.logger.IronSourceError

/** Banner events by instance id; every member has a default body. */
interface ISDemandOnlyBannerListener {
    fun onBannerAdLoaded(instanceId: String) {}
    fun onBannerAdLoadFailed(instanceId: String, error: IronSourceError) {}
    fun onBannerAdShown(instanceId: String) {}
    fun onBannerAdClicked(instanceId: String) {}
}
