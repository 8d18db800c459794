/*
 * Bridges the network SDK's interstitial callbacks to the mediation layer's future and event
 * streams. The load callbacks complete fetchResult with either the cached ad or a no-fill failure,
 * and the display callbacks that follow are forwarded to the ad's adDisplay.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener

internal class InterstitialFetchListener(
    private val interstitialAd: MintegralCachedInterstitialAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : NewInterstitialListener {
    /**
     * A getter rather than a stored field, so each callback reads the ad's current adDisplay.
     */
    private val adDisplay get() = interstitialAd.adDisplay

    override fun onLoadSuccess(unitId: String?) {
        fetchResult.set(DisplayableFetchResult(interstitialAd))
    }

    override fun onLoadFail(unitId: String?, message: String?) {
        // Every load failure is reported as NO_FILL and carries the SDK message, which may be
        // null.
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, message)))
    }

    override fun onAdShow(unitId: String?) {
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        // A successful show also counts as the billable impression.
        adDisplay.billableImpressionListener.set(true)
    }

    /**
     * A null SDK message becomes an empty string in the error.
     */
    override fun onShowFail(unitId: String?, message: String?) = adDisplay.displayEventStream.sendEvent(
        DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, message.orEmpty(), null))
    )

    override fun onAdClicked(unitId: String?) = adDisplay.clickEventStream.sendEvent(true)

    override fun onAdClose(unitId: String?) {
        adDisplay.closeListener.set(true)
    }
}
