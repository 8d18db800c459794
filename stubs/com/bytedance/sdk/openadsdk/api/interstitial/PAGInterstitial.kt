// Stand-in for the Pangle interstitial ads (an ad service that is not available here): show raises shown; close()/click() drive the rest.
package com.bytedance.sdk.openadsdk.api.interstitial

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.PAGAd
import com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.PAGRequest

class PAGInterstitialRequest : PAGRequest()

interface PAGInterstitialAdLoadListener : PAGLoadListener<PAGInterstitialAd>

interface PAGInterstitialAdInteractionListener : PAGAdInteractionListener

class PAGInterstitialAd internal constructor() : PAGAd<PAGInterstitialAdInteractionListener>() {
    fun show(activity: Activity) = shown(activity, "Interstitial")

    companion object {
        @JvmStatic fun loadAd(slotId: String, request: PAGInterstitialRequest, listener: PAGInterstitialAdLoadListener) =
            load(slotId, listener) { PAGInterstitialAd() }
    }
}
