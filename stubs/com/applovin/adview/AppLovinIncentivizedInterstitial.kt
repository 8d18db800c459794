// Stand-in for the AppLovin SDK (an ad service that is not available here): only the members that the project calls.
package com.applovin.adview

import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.postAd

/** A rewarded ad for one zone; preload answers through the listener on the main thread. */
class AppLovinIncentivizedInterstitial private constructor(private val zoneId: String) {
    fun preload(listener: AppLovinAdLoadListener?) = postAd(zoneId, listener)

    companion object {
        @JvmStatic
        fun create(zoneId: String, sdk: AppLovinSdk) = AppLovinIncentivizedInterstitial(zoneId)
    }
}
