// Stand-in for the Meta Audience Network SDK (an ad service that is not available here): only the members that the project calls.
package com.facebook.ads

/** Load and banner events; every member has an empty default body. */
interface AdListener {
    /**
     * Audience Network declares these as a Java interface with no default bodies, so real
     * listeners must implement every method.
     */
    fun onAdLoaded(ad: Ad) {}
    fun onError(ad: Ad, error: AdError) {}
    fun onLoggingImpression(ad: Ad) {}
    fun onAdClicked(ad: Ad) {}
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad) {}
    fun onInterstitialDismissed(ad: Ad) {}
}

interface RewardedVideoAdListener : AdListener {
    fun onRewardedVideoCompleted() {}
    fun onRewardedVideoClosed() {}
}
