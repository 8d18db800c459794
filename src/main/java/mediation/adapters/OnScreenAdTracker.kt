/*
 * track() subscribes three callbacks on an AdDisplay, each run on executorService, and they keep
 * onScreenNetworks up to date. A displayed status of true adds the network model. A false or null
 * status removes it, as does any close event or a display result marked wasBannerDestroyed.
 * isInstanceOnScreen answers by scanning that set for a matching instance id and ad type.
 * networkToTrack appears only in log lines and does not affect which models are tracked.
 */
package mediation.adapters

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.display.NetworkModel
import java.util.LinkedHashSet
import java.util.concurrent.ScheduledExecutorService

/**
 * Keeps track of which network instances are currently on screen,
 * based on the events of their [AdDisplay].
 */
internal class OnScreenAdTracker(private val executorService: ScheduledExecutorService, private val networkToTrack: String) {

    /**
     * Adding a model that is already present has no effect, and insertion order is kept. It is
     * written from the executor callbacks and read by isInstanceOnScreen.
     */
    val onScreenNetworks = LinkedHashSet<NetworkModel>()

    private fun onDisplayResult(networkModel: NetworkModel, it: DisplayResult) {
        Logger.debug("OnScreenAdTracker - event $it from display event stream received for ($networkToTrack)")
        Logger.debug("OnScreenAdTracker - networkToTrack before event: ($networkToTrack)")
        // Display results not marked wasBannerDestroyed leave the set unchanged.
        if (it.wasBannerDestroyed) {
            onScreenNetworks.remove(networkModel)
        }
        Logger.debug("OnScreenAdTracker - networkToTrack after event: ($networkToTrack)")
    }

    private fun onAdDisplayed(networkModel: NetworkModel, status: Boolean?, exception: Throwable?) {
        Logger.debug("OnScreenAdTracker - adDisplayed event received for ($networkToTrack) with status $status")
        Logger.debug("OnScreenAdTracker - networkToTrack before event: ($networkToTrack)")
        // Only an explicit true counts as displayed, so a null status with an exception removes
        // the model.
        if (status == true) {
            onScreenNetworks.add(networkModel)
        } else {
            onScreenNetworks.remove(networkModel)
        }
        Logger.debug("OnScreenAdTracker - networkToTrack after event: ($networkToTrack)")
    }

    private fun onAdClosed(networkModel: NetworkModel, status: Boolean?, exception: Throwable?) {
        Logger.debug("OnScreenAdTracker - close event received for ($networkToTrack)")
        Logger.debug("OnScreenAdTracker - networkToTrack before event: ($networkToTrack)")
        // Removal happens regardless of the close status or exception.
        onScreenNetworks.remove(networkModel)
        Logger.debug("OnScreenAdTracker - networkToTrack after event: ($networkToTrack)")
    }

    fun track(networkModel: NetworkModel, adDisplay: AdDisplay) {
        adDisplay.adDisplayedListener.addListener(
            { status, exception -> onAdDisplayed(networkModel, status, exception) },
            executorService
        )
        adDisplay.closeListener.addListener(
            { status, exception -> onAdClosed(networkModel, status, exception) },
            executorService
        )
        adDisplay.displayEventStream.addListener(
            { onDisplayResult(networkModel, it) },
            executorService
        )
    }

    /**
     * Both fields must match. A model with instanceId "a" and a banner ad type does not satisfy a
     * query for "a" with an interstitial type.
     */
    fun isInstanceOnScreen(adType: Constants.AdType, instanceId: String): Boolean =
        onScreenNetworks.any { it.instanceId == instanceId && it.adType == adType }
            .apply {
                Logger.debug("OnScreenAdTracker - isInstanceOnScreen? (instanceId: $instanceId, adType $adType) -> $this")
                Logger.debug("OnScreenAdTracker - networkToTrack: $networkToTrack")
            }
}
