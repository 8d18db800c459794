/*
 * Holds one Pangle banner slot's state across load and show: the loaded banner, the fetch future
 * and an AdDisplay that supports billable impressions. While ad is null the banner is unavailable
 * and show sends NOT_READY. Otherwise show wraps the banner's view at 320x50, with a destroy
 * callback that destroys the Pangle banner. Clicks reach the AdDisplay through onClick.
 */
package mediation.adapters

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** A 320x50 Pangle banner of one slot: the loaded banner, its fetch result, and its view shown through the AdDisplay. */
class PangleBannerAdapter(
    val instanceId: String,
    val contextReference: ContextReference,
    val bannerAdHelper: BannerAdHelper
) : CachedAd {
    /**
     * Volatile, so a banner set on one thread is seen by isAvailable and show on another.
     */
    @Volatile
    var ad: PAGBannerAd? = null

    val adDisplay: AdDisplay = AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()

    val fetchResult: SettableFuture<DisplayableFetchResult> = SettableFuture.create()

    fun onClick() = adDisplay.clickEventStream.sendEvent(true)

    override fun isAvailable(): Boolean = ad != null

    override fun show(): AdDisplay = adDisplay.apply {
        // Read once into a local, so the null check and the wrapper see the same banner even if ad
        // changes in between.
        val banner = ad
        displayEventStream.sendEvent(
            if (banner == null) DisplayResult.NOT_READY
            else DisplayResult(ViewBannerWrapper(banner.bannerView, 320, 50) { banner.destroy() })
        )
    }
}
