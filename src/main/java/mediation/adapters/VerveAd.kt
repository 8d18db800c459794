/*
 * This object is both the cached ad and the HyBid ad's listener. show() plays the ad only when the
 * ad reports ready, and otherwise sends NOT_READY straight away. Either way it returns the same
 * AdDisplay for the caller to follow.
 */
package mediation.adapters

import android.content.Context
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd

/** A Verve interstitial: its HyBid ad's load completes fetchFuture, and its show's events reach the AdDisplay. */
open class VerveAd(
    verveSdkApiWrapper: VerveSdkApiWrapper,
    context: Context,
    zoneId: String,
    appToken: String?
) : CachedAd, HyBidInterstitialAd.Listener {
    val fetchFuture: SettableFuture<DisplayableFetchResult> = SettableFuture.create()
    private val adDisplay: AdDisplay = AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()

    /**
     * The object hands this to the SDK while it is still being built; fetchFuture and adDisplay
     * are declared above, so both are already set when the ad gets its listener.
     */
    @Suppress("LeakingThis")
    private val interstitialAd: HyBidInterstitialAd =
        verveSdkApiWrapper.createInterstitialAd(context, zoneId, appToken, this)

    fun getAdWrapper(): HyBidInterstitialAd = interstitialAd

    override fun isAvailable(): Boolean = interstitialAd.isReady

    override fun show(): AdDisplay {
        if (interstitialAd.isReady) interstitialAd.show() else adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        return adDisplay
    }

    override fun onInterstitialLoaded() {
        fetchFuture.set(DisplayableFetchResult(this))
    }

    override fun onInterstitialLoadFailed(error: Throwable) {
        // Any load failure counts as NO_FILL and carries the error's message.
        fetchFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.message)))
    }

    /**
     * One impression is both the successful display and the billable impression.
     */
    override fun onInterstitialImpression() {
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onInterstitialClick() = adDisplay.clickEventStream.sendEvent(true)

    override fun onInterstitialDismissed() {
        adDisplay.closeListener.set(true)
    }
}
