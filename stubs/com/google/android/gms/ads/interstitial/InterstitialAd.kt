// Stand-in for the Google Mobile Ads SDK (an ad service that is not available here): only the members that the project calls.
package com.google.android.gms.ads.interstitial

import adscreen.AdScreenActivity
import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.FullScreenState
import com.google.android.gms.ads.postLoad

open class InterstitialAd internal constructor() {
    private val state = FullScreenState()
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        if (state.show(fullScreenContentCallback)) AdScreenActivity.open(activity, "Google Mobile Ads", "Interstitial", ::click, ::dismiss)
    }

    /** Raises onAdClicked while the ad is shown. */
    fun click() = state.click(fullScreenContentCallback)

    /** Closes the shown ad: raises onAdDismissedFullScreenContent. */
    fun dismiss() = state.dismiss(fullScreenContentCallback)

    companion object {
        @JvmStatic fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) =
            postLoad(adUnitId, loadCallback) { InterstitialAd() }
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
