/*
 * Acts when a click future completes, passing its result on to the tracker and to the network
 * adapter.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture

/** Hears the first click on a full-screen ad: tracks it and takes the network's ad-transparency screenshot. */
class ClickResultListener(
    private val tracker: TrackingEventReporter,
    private val clickFuture: SettableFuture<Boolean>,
    private val clickUrl: String?,
    private val placementShow: PlacementShow
) : SettableFuture.Listener<Boolean> {
    override fun onComplete(result: Boolean?, error: Throwable?) {
        tracker.reportClickResult(clickUrl, placementShow, result)
        // A false or null result, or a missing network result or adapter, skips the adapter
        // action, but the tracker still gets the result.
        if (result == true) {
            placementShow.fillContext.networkResult?.networkAdapter?.fullscreenAdClickedAction(placementShow.adType, placementShow)
        }
    }
}
