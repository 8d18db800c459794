/*
 * Wraps one Mintegral interstitial around a handler chosen by whether a bid token is present. load
 * registers a fetch listener that completes the given future and then starts the load. show plays
 * the ad only when the handler reports ready; otherwise it sends NOT_READY on the same AdDisplay.
 * Either way the AdDisplay is returned, so the caller always has something to watch.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler

/** A Mintegral interstitial: its handler, for the unit or for a won bid's token, loads and shows it; InterstitialFetchListener reports back. */
class MintegralCachedInterstitialAd(
    val unitId: String,
    val contextReference: ContextReference,
    val muted: Boolean,
    val bidToken: String?,
    val adDisplay: AdDisplay
) : MintegralCachedAd() {
    /**
     * Built on first use, so load, isAvailable and show all share one handler. A null bidToken
     * picks the plain initializer; any token picks the bid factory.
     */
    val handler: MBNewInterstitialHandler by lazy {
        if (bidToken == null) MintegralInterstitialInitializer(this).invoke() else MbBidVideoHandlerFactory(this).invoke()
    }

    fun load(fetchResult: SettableFuture<DisplayableFetchResult>) {
        // The listener is set first. The next line then loads from the token when the handler is a
        // bid handler, and calls load() otherwise.
        handler.setInterstitialVideoListener(InterstitialFetchListener(this, fetchResult))
        (handler as? MBBidInterstitialVideoHandler)?.loadFromBid(bidToken) ?: handler.load()
    }

    override fun isAvailable(): Boolean = handler.isReady

    override fun show(): AdDisplay {
        if (isAvailable()) handler.show() else adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        return adDisplay
    }
}
