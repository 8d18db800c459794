/*
 * Wraps an ironSource demand-only banner so FairBid can show it. The layout is created on first
 * access, sized through ScreenUtils, and built on the foreground activity when there is one, else
 * on the application context. show hands the layout to the requester inside a ViewBannerWrapper
 * and returns the AdDisplay.
 */
package mediation.adapters

import android.widget.FrameLayout
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout

/** An ironSource demand-only banner: its layout, 728x90 dp on tablets and 320x50 dp otherwise, is what is shown. */
class IronSourceCachedBannerAd(
    val instanceId: String,
    private val contextReference: ContextReference,
    private val screenUtils: ScreenUtils,
    val adDisplay: AdDisplay
) : CachedAd {
    /**
     * Lazy, so the context and the size are chosen on first access, not at construction; later
     * reads return the same view.
     */
    val bannerLayout: ISDemandOnlyBannerLayout by lazy {
        ISDemandOnlyBannerLayout(contextReference.foregroundActivity ?: contextReference.applicationContext).apply {
            layoutParams = if (screenUtils.isTablet()) FrameLayout.LayoutParams(screenUtils.dpToPx(728), screenUtils.dpToPx(90))
            else FrameLayout.LayoutParams(screenUtils.dpToPx(320), screenUtils.dpToPx(50))
        }
    }

    /**
     * Always true; this method does no check.
     */
    override fun isAvailable(): Boolean = true

    override fun show(): AdDisplay {
        Logger.debug("IronSourceCachedBannerAd - show() called")
        adDisplay.displayEventStream.sendEvent(DisplayResult(ViewBannerWrapper(bannerLayout)))
        return adDisplay
    }
}
