// Stand-in for the Pangle banner ads (an ad service that is not available here): the view is a plain FrameLayout that reports shown once attached.
package com.bytedance.sdk.openadsdk.api.banner

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.api.PAGAd
import com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.PAGRequest
import com.bytedance.sdk.openadsdk.api.init.PAGSdk

class PAGBannerSize(val width: Int, val height: Int)

class PAGBannerRequest(val size: PAGBannerSize) : PAGRequest()

interface PAGBannerAdLoadListener : PAGLoadListener<PAGBannerAd>

interface PAGBannerAdInteractionListener : PAGAdInteractionListener

class PAGBannerAd internal constructor(context: Context) : PAGAd<PAGBannerAdInteractionListener>() {
    /**
     * This is an empty container: no creative is drawn into it, unlike Pangle's banner view, which
     * renders the ad.
     */
    val bannerView: View = object : FrameLayout(context) {
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            shown()
        }
    }

    fun destroy() = setAdInteractionListener(null)

    companion object {
        @JvmStatic fun loadAd(slotId: String, request: PAGBannerRequest, listener: PAGBannerAdLoadListener) =
            load(slotId, listener) { PAGSdk.context?.let { PAGBannerAd(it) } }
    }
}
