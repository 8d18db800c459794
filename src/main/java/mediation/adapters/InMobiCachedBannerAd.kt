/*
 * Loads an InMobi banner from programmatic markup and hands it out for display. loadPmn creates
 * the listener, sizes a FrameLayout, attaches an InMobiBanner and starts loading the markup. It
 * returns fetchFuture, which the early failure branches complete right away. show wraps the stored
 * banner and its frame into a display result, or sends a NOT_READY error when no banner was
 * created.
 */
package mediation.adapters

import android.widget.FrameLayout

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.common.lifecycle.PmnAd
import com.inmobi.ads.InMobiBanner

import java.util.LinkedHashMap

class InMobiCachedBannerAd(
    val placementId: Long,
    val contextReference: ContextReference,
    val screenUtils: ScreenUtils,
    val cpraExtra: Map<String, String>,
    val adDisplay: AdDisplay
) : CachedAd {

    /**
     * Created once per object and returned by loadPmn, so a repeated loadPmn call returns the same
     * future.
     */
    val fetchFuture = SettableFuture.create<DisplayableFetchResult>()
    lateinit var bannerFrame: FrameLayout
    lateinit var adListener: InMobiCachedBannerListener
    var banner: InMobiBanner? = null

    fun loadPmn(pmnAd: PmnAd, size: BannerSize? = null): SettableFuture<DisplayableFetchResult> {
        Logger.debug("InMobiCachedBannerAd - loadPmn() called. PMN = $pmnAd")
        // The listener is built before any checks and is given the same fetchFuture that the
        // caller gets back.
        adListener = InMobiCachedBannerListener(this, fetchFuture)

        val context = contextReference.applicationContext

        if (context != null) {
            val markup = pmnAd.markup

            if (!markup.isNullOrEmpty()) {
                bannerFrame = FrameLayout(context)
                val extras = InMobiDefaults.extras
                // MREC gets 300x250 dp, large screens a 728x90 dp frame and all others 320x50 dp,
                // converted to pixels.
                val sizeParams = if (size == BannerSize.MREC) FrameLayout.LayoutParams(screenUtils.dpToPx(300), screenUtils.dpToPx(250))
                else if (screenUtils.isTablet())
                    FrameLayout.LayoutParams(screenUtils.dpToPx(728), screenUtils.dpToPx(90))
                else FrameLayout.LayoutParams(screenUtils.dpToPx(320), screenUtils.dpToPx(50))
                val imBanner = InMobiBanner(context, placementId)
                bannerFrame.addView(imBanner, sizeParams)
                // With Kotlin's Map plus, a cpraExtra entry replaces any default extra that has
                // the same key.
                imBanner.setExtras(extras + cpraExtra)
                // With auto refresh off, the banner keeps the single creative loaded from this
                // markup.
                imBanner.setEnableAutoRefresh(false)
                imBanner.setListener(adListener)
                // banner and bannerFrame are set together only in this branch, so show can rely on
                // bannerFrame whenever banner is non-null.
                banner = imBanner
                imBanner.load(markup.toByteArray())
            } else {
                Logger.debug("InMobiCachedBannerAd - markup is null.")
                fetchFuture.set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.INTERNAL,
                            "PMN markup is null"
                        )
                    )
                )
            }
        } else {
            // A missing application context is reported as CONFIGURATION_ERROR, while empty markup
            // is reported as INTERNAL.
            fetchFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "No Context"
                    )
                )
            )
        }

        return fetchFuture
    }

    override fun show(): AdDisplay {
        Logger.debug("InMobiCachedBannerAd - onShow() called")
        // Both outcomes are sent as events on the same displayEventStream, and adDisplay is
        // returned either way.
        banner?.let {
            val bannerWrapper = InMobiBannerWrapper(it, bannerFrame)
            val displayEventStream = adDisplay.displayEventStream
            displayEventStream.sendEvent(DisplayResult(bannerWrapper))
        } ?: run {
            val displayEventStream = adDisplay.displayEventStream
            val displayResultError = DisplayResult(
                DisplayResult.Error(
                    DisplayResult.ErrorType.NOT_READY,
                    "Error when showing",
                    RequestFailure.INTERNAL
                )
            )

            displayEventStream.sendEvent(displayResultError)
        }

        return adDisplay
    }

    /**
     * Always reports available, whether or not a banner was loaded.
     */
    override fun isAvailable(): Boolean = true
}
