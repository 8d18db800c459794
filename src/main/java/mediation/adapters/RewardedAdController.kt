/*
 * Every call goes through the static Rewarded API, keyed by the placement's id string; the
 * listener's events come back to the on-methods, which turn them into log lines from string
 * resources.
 */
package mediation.adapters

import android.app.Activity
import android.content.Context
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.sdk.R

/**
 * The test suite's controller of a rewarded placement: requests and shows it through Rewarded, with
 * RewardedEventListener as the listener, and logs what it hears for the placements screen.
 */
class RewardedAdController(private val placement: TestSuitePlacement, private val context: Context, private val log: (String) -> Unit) {
    /** The impression data of the placement's fill, waiting for its request to finish. */
    val impressionData: ImpressionData?
        get() = Rewarded.getImpressionData(placement.idString)

    fun placement(): TestSuitePlacement = placement

    fun request() {
        // The listener is set again before each request, so that this controller's log hears the
        // request's events.
        Rewarded.setRewardedListener(RewardedEventListener(this))
        Rewarded.request(placement.idString)
    }

    fun show(activity: Activity): SettableFuture<AdDisplay> {
        // It is set again before the show as well, so the show's events reach this controller
        // whatever listener was set after its request.
        Rewarded.setRewardedListener(RewardedEventListener(this))
        return Rewarded.show(placement.idString, activity)
    }

    fun isAvailable(): Boolean = Rewarded.isAvailable(placement.idString)

    fun onRequestStarted() = log(context.getString(R.string.fb_ts_placement_requesting))

    fun onAvailable(impressionData: ImpressionData) =
        log(context.getString(R.string.fb_ts_placement_available, impressionData.renderingSdk, impressionData.netPayout))

    fun onUnavailable() = log(context.getString(R.string.fb_ts_placement_unavailable))

    fun onHidden() = log(context.getString(R.string.fb_ts_placement_closed))
}
