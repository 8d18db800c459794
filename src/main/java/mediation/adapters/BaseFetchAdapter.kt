/*
 * Subclasses supply the AdDisplay. The network's load sets bannerWrapper, which decides both
 * availability and what show sends.
 */
package mediation.adapters

import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * An APS ad loaded from one bid: the bid's price and the fetch future that its load completes. It
 * shows its banner once the network has loaded one; full-screen ads show otherwise.
 */
abstract class BaseFetchAdapter(
    val price: Double,
    val fetchFuture: SettableFuture<DisplayableFetchResult>
) : CachedAd {
    /** The price that the waterfall reads for this ad, worked out on the first read. */
    val priceProvider: Lazy<Double> = lazy { price }

    abstract val adDisplay: AdDisplay

    /** The loaded banner, set when the network reports the load. */
    @Volatile
    var bannerWrapper: BannerWrapper? = null

    override fun isAvailable(): Boolean = bannerWrapper != null

    override fun show(): AdDisplay {
        // Reads the volatile field once, so the check and the event use the same banner even if
        // another thread changes it meanwhile.
        val banner = bannerWrapper
        adDisplay.displayEventStream.sendEvent(if (banner != null) DisplayResult(banner) else DisplayResult.NOT_READY)
        // The display is returned in both cases, so the caller can always listen for the result
        // that was sent.
        return adDisplay
    }
}
