/*
 * Loads an Ad Manager banner view and completes the fetch future when the Google SDK reports a
 * load or a failure; the view is kept only after a successful load. show() posts to the UI thread
 * a display result that wraps the view, or NOT_READY when none is loaded. Impressions and clicks
 * reach the shared AdDisplay through the view's listener, and destroying the wrapper drops the
 * view, which makes the ad unavailable.
 */
package mediation.adapters

import android.app.Activity
import android.view.View
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.PmnAd
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import java.util.concurrent.ExecutorService

/** A Google (Ad Manager or AdMob) banner: loads a banner view of the adaptive size, and shows it as a banner wrapper whose click and impression reach the AdDisplay. */
class GAMCachedBannerAd(
    private val placementId: String,
    private val activity: Activity,
    private val bannerOptions: InternalBannerOptions?,
    private val screenUtils: ScreenUtils,
    private val uiThreadExecutorService: ExecutorService,
    private val adDisplay: AdDisplay
) : CachedAd {
    /**
     * Set only by a successful load and cleared by destroyBanner, so it alone decides
     * availability.
     */
    private var adView: AdManagerAdView? = null

    override fun isAvailable(): Boolean = adView != null

    fun load(requestBuilder: AdManagerAdRequest.Builder, fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("GAMCachedBannerAd - load() called")
        // When no options were given, a fresh InternalBannerOptions is used; wrap repeats the same
        // computation for the size it reports.
        val size = AdapterUtils.getAdaptiveBannerSize(activity, screenUtils, bannerOptions ?: InternalBannerOptions())
        val view = AdManagerAdView(activity)
        view.adUnitId = placementId
        view.setAdSizes(size)
        view.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Stored before the future completes, so whoever the fetch wakes already sees
                // isAvailable() as true.
                adView = view
                fetchResult.set(DisplayableFetchResult(this@GAMCachedBannerAd))
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // The view is not kept on failure, so the ad stays unavailable.
                fetchResult.set(DisplayableFetchResult(AdapterUtils.toFetchFailure(loadAdError)))
            }

            override fun onAdImpression() {
                // Google's impression callback is what marks the show billable.
                adDisplay.billableImpressionListener.set(true)
            }

            override fun onAdClicked() {
                adDisplay.clickEventStream.sendEvent(true)
            }
        }
        // The load is asynchronous; the fetch future completes later, in onAdLoaded or
        // onAdFailedToLoad.
        view.loadAd(requestBuilder.build())
    }

    /** Loads the won programmatic banner: its markup goes with the request; without markup the fetch fails. */
    fun loadPmn(requestBuilder: AdManagerAdRequest.Builder, pmnAd: PmnAd, fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("GAMCachedBannerAd - loadPmn() called. PMN = $pmnAd")
        // An empty markup fails the fetch without starting any load.
        if (pmnAd.markup.isEmpty()) {
            fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "PMN markup is null")))
            return
        }
        // The markup rides on the request, so the view renders that ad rather than asking for a
        // new one.
        requestBuilder.setAdString(pmnAd.markup)
        load(requestBuilder, fetchResult)
    }

    override fun show(): AdDisplay {
        // Runs on the UI thread, so adView is read when the task runs, not when show() is called;
        // the AdDisplay is returned at once and its event follows.
        uiThreadExecutorService.execute {
            val view = adView
            adDisplay.displayEventStream.sendEvent(if (view == null) DisplayResult.NOT_READY else DisplayResult(wrap(view)))
        }
        return adDisplay
    }

    private fun wrap(view: AdManagerAdView) = object : BannerWrapper {
        // Computed once when the wrapper is made, in dp, from the same options as load; the
        // getters below convert it to pixels.
        val size = AdapterUtils.getAdaptiveBannerSize(activity, screenUtils, bannerOptions ?: InternalBannerOptions())

        // Reads the shared field, so it turns false as soon as destroyBanner has run.
        override fun isViewAvailable() = adView != null

        override fun getAdWidth() = screenUtils.dpToPx(size.width)

        override fun getAdHeight() = screenUtils.dpToPx(size.height)

        override fun getRealBannerView(): View = view

        // Every size but MREC is laid out at full width, and so is a banner with no options at
        // all.
        override fun isUsingFullWidth() = bannerOptions?.bannerSize != BannerSize.MREC

        override fun destroyBanner(forceDestroy: Boolean): Boolean {
            // Always destroys and reports success, whatever forceDestroy is; afterwards
            // isAvailable() is false.
            view.destroy()
            adView = null
            return true
        }

        override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener) {
            // The size is fixed when the banner loads.
        }

        override fun canRefresh() = true
    }
}
