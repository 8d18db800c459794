/*
 * load builds a Unity BannerView on the UI executor and completes the fetch from the view's
 * listener. The loaded view is kept in bannerView, which isAvailable and show both read. show
 * wraps that view, with its size and a destroy action, into the display result.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import java.util.concurrent.ExecutorService

/** A Unity Ads banner of one placement (728x90 on a tablet, else 320x50), loaded on the UI thread and shown through its AdDisplay. */
internal class UnityBannerCachedAd(
    val instanceId: String,
    private val screenUtils: ScreenUtils,
    private val contextReference: ContextReference,
    private val uiExecutorService: ExecutorService,
    private val adDisplay: AdDisplay
) : CachedAd {
    /**
     * Volatile, because the listener writes it on the UI executor while isAvailable and show read
     * it.
     */
    @Volatile
    private var bannerView: BannerView? = null

    /** Completes the fetch with this ad once the banner loaded, or with no fill. */
    fun load(fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("UnityAdsBannerCachedAd - load() called")
        // The activity lookup and the view creation both happen on the UI executor, so load
        // returns before the fetch completes.
        uiExecutorService.execute {
            val activity = contextReference.foregroundActivity
            if (activity == null) {
                // With no foreground activity the fetch fails as INTERNAL rather than NO_FILL.
                fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "No Activity")))
                return@execute
            }
            // A tablet, with a smallest width of 600dp or more, gets 728x90; any other screen gets
            // 320x50.
            val size = if (screenUtils.isTablet) UnityBannerSize(728, 90) else UnityBannerSize(320, 50)
            BannerView(activity, instanceId, size).apply {
                listener = object : BannerView.IListener {
                    override fun onBannerLoaded(bannerAdView: BannerView) {
                        // The view is kept before the fetch completes, so isAvailable is already
                        // true for whoever awaits the fetch.
                        bannerView = bannerAdView
                        fetchResult.set(DisplayableFetchResult(this@UnityBannerCachedAd))
                    }

                    override fun onBannerClick(bannerAdView: BannerView) = adDisplay.clickEventStream.sendEvent(true)

                    override fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo) {
                        // Any load failure counts as no fill, with Unity's error message as its
                        // text.
                        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, errorInfo.errorMessage)))
                    }
                }
                load()
            }
        }
    }

    override fun isAvailable(): Boolean = bannerView != null

    override fun show(): AdDisplay = adDisplay.apply {
        val banner = bannerView
        // Before a load, show sends NOT_READY; after it, each show wraps the same view, and the
        // lambda given to the wrapper destroys that banner view.
        displayEventStream.sendEvent(
            if (banner == null) DisplayResult.NOT_READY
            else DisplayResult(ViewBannerWrapper(banner, banner.size.width, banner.size.height) { banner.destroy() })
        )
    }
}
