/*
 * Drives one interstitial placement through the SDK's static Interstitial API for the test suite.
 * request and show each install a new InterstitialEventListener bound to this controller,
 * replacing any listener set before. That listener calls the on* methods back, and they turn
 * events into localized log lines through the log callback.
 */
package mediation.adapters

import android.app.Activity
import android.content.Context
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.sdk.R

/**
 * The test suite's controller of an interstitial placement: requests and shows it through
 * Interstitial, with InterstitialEventListener as the listener, and logs what it hears for the
 * placements screen.
 */
class InterstitialAdController(private val placement: TestSuitePlacement, private val context: Context, private val log: (String) -> Unit) {
    fun placement(): TestSuitePlacement = placement

    fun request() {
        // Set before request so that the request-start event for this call reaches this
        // controller.
        Interstitial.setInterstitialListener(InterstitialEventListener(this))
        Interstitial.request(placement.idString)
    }

    fun show(activity: Activity): SettableFuture<AdDisplay> {
        // Set again because the static listener may have been replaced by another controller since
        // request.
        Interstitial.setInterstitialListener(InterstitialEventListener(this))
        return Interstitial.show(placement.idString, activity)
    }

    fun isAvailable(): Boolean = Interstitial.isAvailable(placement.idString)

    /** The impression data of the placement's fill, waiting for its request to finish. */
    fun awaitImpressionData(): ImpressionData? = Interstitial.getImpressionData(placement.idString)

    fun onFetchStarted() = log(context.getString(R.string.fb_ts_placement_requesting))

    fun onFetchSucceeded(impressionData: ImpressionData) =
        log(context.getString(R.string.fb_ts_placement_available, impressionData.renderingSdk, impressionData.netPayout))

    fun onFetchFailed() = log(context.getString(R.string.fb_ts_placement_unavailable))

    fun onAdClosed() = log(context.getString(R.string.fb_ts_placement_closed))
}
