/*
 * Forwards a Verve banner view's HyBid callbacks: a load or a load failure completes the banner's
 * fetch future, and impressions and clicks go to the banner's AdDisplay.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import net.pubnative.lite.sdk.views.HyBidAdView

/** Hears a Verve banner's HyBid view: completes the banner's fetch and sends its impression and clicks to its AdDisplay. */
internal class HyBidAdViewListener(
    private val bannerAd: VerveBannerAd,
    private val adRequestSettings: AdRequestSettings
) : HyBidAdView.Listener {
    private var adView: HyBidAdView? = null

    /** Binds the listener to the banner's view, which then loads or renders with it. */
    fun attachTo(adView: HyBidAdView) {
        this.adView = adView
    }

    override fun onAdLoaded() {
        bannerAd.future.set(DisplayableFetchResult(bannerAd))
    }

    override fun onAdLoadFailed(error: Throwable) {
        // Every load error counts as NO_FILL, with the throwable's message, which may be null, as
        // the reason.
        bannerAd.future.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.message)))
    }

    override fun onAdImpression() {
        // Marks the show billable; clicks, in contrast, send one event each time.
        bannerAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClick() = bannerAd.adDisplay.clickEventStream.sendEvent(true)
}
