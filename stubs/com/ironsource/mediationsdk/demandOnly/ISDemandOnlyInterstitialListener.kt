// Stand-in for the ironSource SDK (an ad service that is not available here): only the members that the project calls.
package com.ironsource.mediationsdk.demandOnly

import com.ironsource.mediationsdk.logger.IronSourceError

/** Interstitial events by instance id; every member has an empty default body. */
interface ISDemandOnlyInterstitialListener {
    fun onInterstitialAdReady(instanceId: String) {}
    fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError) {}
    fun onInterstitialAdOpened(instanceId: String) {}
    fun onInterstitialAdShowFailed(instanceId: String, error: IronSourceError) {}
    fun onInterstitialAdClicked(instanceId: String) {}
    fun onInterstitialAdClosed(instanceId: String) {}
}
