// Stand-in for the Google Mobile Ads SDK (an ad service that is not available here): only the members that the project calls.
package com.google.android.gms.ads.admanager

import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.postLoad

class AdManagerAdRequest private constructor() : AdRequest() {
    class Builder : AdRequest.Builder() {
        override fun build() = AdManagerAdRequest()
    }
}

class AdManagerInterstitialAd internal constructor() : InterstitialAd() {
    companion object {
        @JvmStatic fun load(context: Context, adUnitId: String, adManagerAdRequest: AdManagerAdRequest, loadCallback: AdManagerInterstitialAdLoadCallback) =
            postLoad(adUnitId, loadCallback) { AdManagerInterstitialAd() }
    }
}

abstract class AdManagerInterstitialAdLoadCallback : AdLoadCallback<AdManagerInterstitialAd>()
