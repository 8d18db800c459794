/*
 * load() and loadPmn() start a Vungle banner load that settles the given future through
 * BannerLoadCallback. loadPmn() also keeps the markup as bidToken, which isAvailable() and show()
 * then pass to Banners. show() returns the AdDisplay at once and sends the banner, or NOT_READY,
 * later from the UI thread.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.PmnAd
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.PlayAdCallback
import java.util.concurrent.ExecutorService

/** A Vungle banner: loads by placement (or won markup), shows its view on the UI thread and sends its impression and clicks to the AdDisplay. */
class VungleCachedBannerAd(
    val instanceId: String,
    val bannerAdConfig: BannerAdConfig,
    private val uiThreadExecutorService: ExecutorService,
    private val adDisplay: AdDisplay
) : CachedAd, PlayAdCallback {
    /**
     * Null unless loadPmn() ran; Banners receives it as it is, null included.
     */
    var bidToken: String? = null

    fun load(fetchResult: SettableFuture<DisplayableFetchResult>) =
        Banners.loadBanner(instanceId, bannerAdConfig, BannerLoadCallback(this, fetchResult))

    fun loadPmn(pmnAd: PmnAd, fetchResult: SettableFuture<DisplayableFetchResult>) {
        bidToken = pmnAd.markup
        Banners.loadBanner(instanceId, pmnAd.markup, bannerAdConfig, BannerLoadCallback(this, fetchResult))
    }

    override fun isAvailable(): Boolean = Banners.canPlayAd(instanceId, bidToken, bannerAdConfig.adSize)

    override fun show(): AdDisplay {
        uiThreadExecutorService.execute {
            val banner = if (isAvailable()) Banners.getBanner(instanceId, bidToken, bannerAdConfig, this) else null
            // The view goes into a ViewBannerWrapper with no fixed size, so its layout params size
            // it, and destroying the wrapper calls destroyAd() on the view.
            adDisplay.displayEventStream.sendEvent(banner?.let { DisplayResult(ViewBannerWrapper(it) { it.destroyAd() }) } ?: DisplayResult.NOT_READY)
        }
        return adDisplay
    }

    override fun onAdViewed(placementReferenceId: String) {
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClick(placementReferenceId: String) = adDisplay.clickEventStream.sendEvent(true)
}
