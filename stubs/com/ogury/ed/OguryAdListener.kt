// Stand-in for the Ogury ad listeners (an ad service that is not available here); every callback has an empty default body.
package com.ogury.ed

import android.os.Handler
import android.os.Looper

class OguryError(val errorCode: Int, val message: String)

interface OguryAdListener {
    fun onAdLoaded() {}
    fun onAdDisplayed() {}
    fun onAdImpression() {}
    fun onAdClicked() {}
    fun onAdClosed() {}
    fun onAdError(error: OguryError) {}
}

interface OguryInterstitialAdListener : OguryAdListener

interface OguryBannerAdListener : OguryAdListener

interface OguryOptinVideoAdListener : OguryAdListener {
    fun onAdRewarded() {}
}

/**
 * Not part of the SDK; posts a block to the main thread.
 */
internal fun onMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post { block() }
}
