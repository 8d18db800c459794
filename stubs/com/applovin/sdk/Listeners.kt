// Stand-in for the AppLovin SDK (an ad service that is not available here): only the members that the project calls.
package com.applovin.sdk

interface AppLovinAdLoadListener {
    fun adReceived(appLovinAd: AppLovinAd)
    fun failedToReceiveAd(errorCode: Int)
}

interface AppLovinAdClickListener {
    fun adClicked(appLovinAd: AppLovinAd)
}

interface AppLovinAdDisplayListener {
    fun adDisplayed(appLovinAd: AppLovinAd)
    fun adHidden(appLovinAd: AppLovinAd)
}

interface AppLovinAdVideoPlaybackListener {
    fun videoPlaybackBegan(appLovinAd: AppLovinAd)
    fun videoPlaybackEnded(appLovinAd: AppLovinAd, percentViewed: Double, fullyWatched: Boolean)
}

interface AppLovinAdRewardListener {
    fun userRewardVerified(appLovinAd: AppLovinAd, response: Map<String, String>)
    fun userOverQuota(appLovinAd: AppLovinAd, response: Map<String, String>)
    fun userRewardRejected(appLovinAd: AppLovinAd, response: Map<String, String>)
    fun validationRequestFailed(appLovinAd: AppLovinAd, errorCode: Int)
}
