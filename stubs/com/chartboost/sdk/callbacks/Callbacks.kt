// Stand-in for the Chartboost SDK (an ad service that is not available here): only the members that the project calls.
package com.chartboost.sdk.callbacks

import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.events.ChartboostError

/** Ad events, all optional. */
interface AdCallback {
    /** error is null when the ad was cached. */
    fun onAdLoaded(ad: Ad, error: ChartboostError?) {}
    /** error is null when the ad was shown. */
    fun onAdShown(ad: Ad, error: ChartboostError?) {}
    fun onImpressionRecorded(ad: Ad) {}
    fun onAdClicked(ad: Ad) {}
    fun onAdDismiss(ad: Ad) {}
}

interface InterstitialCallback : AdCallback

interface RewardedCallback : AdCallback {
    fun onRewardEarned(ad: Ad) {}
}

/** error is null when the SDK started. */
fun interface StartCallback {
    fun onStartCompleted(error: ChartboostError?)
}
