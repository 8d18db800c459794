/*
 * Holds a Mintegral banner view and reports the display outcome through AdDisplay. show() checks
 * that both a banner view and a foreground activity exist, then emits either a NOT_READY error or
 * a wrapper around the view. isAvailable always returns true, so readiness is only checked at show
 * time.
 */
package mediation.adapters

import android.widget.FrameLayout

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.mintegral.MintegralInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView

class MintegralCachedBannerAd(
        val unitId: String,
        val contextReference: ContextReference,
        val screenUtils: ScreenUtils,
        metadataProvider: MintegralInterceptor,
        val adDisplay: AdDisplay
) : MintegralCachedAd() {

    /**
     * Nothing in this class assigns these properties, and show() reads only bannerView.
     */
    var bannerView: MBBannerView? = null
    var bannerContainer: FrameLayout? = null

    val metadataProvider: MetadataProvider = metadataProvider

    /**
     * The first size argument depends on whether ScreenUtils reports a tablet; width and height
     * are passed as 0.
     */
    @JvmField
    val bannerSize: BannerSize = BannerSize(
        if (screenUtils.isTablet()) {
            3
        } else {
            4
        },
        0,
        0
    )

    override fun show(): AdDisplay {
        Logger.debug("MintegralCachedBannerAd - show() called")

        val adView = bannerView
        val activity = contextReference.foregroundActivity

        // A missing view or a missing activity ends in the same NOT_READY error with an INTERNAL
        // failure.
        if (adView == null || activity == null) {
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.NOT_READY,
                        "Error when showing",
                        RequestFailure.INTERNAL
                    )
                )
            )
        } else {
            // The view is not attached here. It is handed to MintegralBannerWrapper together with the
            // context reference and the activity.
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    MintegralBannerWrapper(
                        adView, contextReference, activity
                    )
                )
            )
        }

        // The same adDisplay is returned in both branches, so the caller sees the event just sent.
        return adDisplay
    }

    override fun isAvailable() = true

}
