// Stand-in for the ironSource SDK (an ad service that is not available here): only the members that the project calls.
package com.ironsource.mediationsdk.demandOnly

import com.ironsource.mediationsdk.logger.IronSourceError

/** Rewarded video events by instance id; every member has an empty default body. */
interface ISDemandOnlyRewardedVideoListener {
    fun onRewardedVideoAdLoadSuccess(instanceId: String) {}
    fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError) {}
    fun onRewardedVideoAdOpened(instanceId: String) {}
    fun onRewardedVideoAdShowFailed(instanceId: String, error: IronSourceError) {}
    fun onRewardedVideoAdClicked(instanceId: String) {}
    fun onRewardedVideoAdRewarded(instanceId: String) {}
    fun onRewardedVideoAdClosed(instanceId: String) {}
}
