/*
 * Bridges AppLovin's load, click and display callbacks for one banner. A load completes the
 * banner's fetch future with success or a mapped failure. Clicks go to the display's click stream,
 * and the view appearing counts as the billable impression.
 */
package mediation.adapters

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** Completes an AppLovin banner's fetch and sends its impression and clicks to its display. */
internal class AppLovinAdListener(private val bannerAd: AppLovinBannerAd) :
    AppLovinAdLoadListener, AppLovinAdClickListener, AppLovinAdDisplayListener {
    override fun adReceived(appLovinAd: AppLovinAd) {
        bannerAd.fetchFuture.set(DisplayableFetchResult(bannerAd))
    }

    override fun failedToReceiveAd(errorCode: Int) {
        // The AppLovin error code is mapped to a request failure; the message text is the same for
        // every code.
        bannerAd.fetchFuture.set(
            DisplayableFetchResult(FetchFailure(AppLovinAdapter.ErrorCodeMapper.toRequestFailure(errorCode), "No ads available from Applovin"))
        )
    }

    /**
     * Each click sends one event on the display's click stream.
     */
    override fun adClicked(appLovinAd: AppLovinAd) = bannerAd.adDisplay.clickEventStream.sendEvent(true)

    /** The banner view is on screen. */
    override fun adDisplayed(appLovinAd: AppLovinAd) {
        bannerAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun adHidden(appLovinAd: AppLovinAd) {
        // A banner leaving the screen is no close.
    }
}
