// Stand-in for the Google Mobile Ads SDK (an ad service that is not available here): only the members that the project calls.
package com.google.android.gms.ads.admanager

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.mainHandler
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

/** A banner view: loadAd answers through the ad listener like the full-screen loads; attached to a window it raises the impression. */
class AdManagerAdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null

    /**
     * The sizes are ignored here, while the real view requests an ad in one of them.
     */
    fun setAdSizes(vararg adSizes: AdSize) {}

    fun loadAd(adManagerAdRequest: AdManagerAdRequest) {
        mainHandler.post {
            if (adUnitId.isBlank()) adListener?.onAdFailedToLoad(LoadAdError(1, "Invalid ad unit id"))
            else adListener?.onAdLoaded()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Raised on every attach here, loaded or not; the SDK records an impression only for a
        // loaded ad that is shown.
        adListener?.onAdImpression()
    }

    /** Raises onAdClicked. */
    fun click() = adListener?.onAdClicked()

    fun destroy() {}
}
