/*
 * Bridges myTarget view callbacks to the fetch future and the cached banner's display. Load and
 * no-ad settle the fetch, while show and click feed the display.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.AdLoadingError
import com.my.target.ads.MyTargetView

/** Completes a myTarget banner's fetch and sends its impression and clicks to the cached banner's AdDisplay. */
class CachedBannerListener(
    private val cachedAd: MyTargetCachedBannerAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : MyTargetView.MyTargetViewListener {
    override fun onLoad(view: MyTargetView) {
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onNoAd(error: AdLoadingError, view: MyTargetView) {
        // A no-ad always counts as NO_FILL, whatever the error, and carries its message.
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.message)))
    }

    override fun onShow(view: MyTargetView) {
        cachedAd.adDisplay.billableImpressionListener.set(true)
    }

    /**
     * Sends a click event on every click, not only the first.
     */
    override fun onClick(view: MyTargetView) = cachedAd.adDisplay.clickEventStream.sendEvent(true)
}
