// Stand-in for the Unity Ads banner view (an ad service that is not available here): a plain FrameLayout that loads at once; click() drives the click.
package com.unity3d.services.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

class UnityBannerSize(val width: Int, val height: Int)

class BannerErrorInfo(val errorMessage: String)

class BannerView(activity: Activity, val placementId: String, val size: UnityBannerSize) : FrameLayout(activity) {
    interface IListener {
        fun onBannerLoaded(bannerAdView: BannerView) {}
        fun onBannerClick(bannerAdView: BannerView) {}
        fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo) {}
        fun onBannerLeftApplication(bannerView: BannerView) {}
    }

    @Volatile var listener: IListener? = null

    private fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post { block() }
    }

    fun load() = onMain {
        if (placementId.isBlank()) listener?.onBannerFailedToLoad(this, BannerErrorInfo("The placement id is empty"))
        else listener?.onBannerLoaded(this)
    }

    /**
     * Only the listener is dropped, so later posted load or click answers reach no one; Unity's
     * destroy also destroys the banner view.
     */
    fun destroy() { listener = null }

    fun click() = onMain { listener?.onBannerClick(this) }
}
