/*
 * Relays the static Interstitial events to one InterstitialAdController and drops any event whose
 * placement id differs from the controller's. Request start, availability, unavailability and hide
 * become log lines. Clicks, shows and show failures are ignored.
 */
package mediation.adapters

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import java.util.concurrent.ExecutionException

/**
 * Each callback checks the placement id because this listener can receive events for other
 * placements.
 */
class InterstitialEventListener(val controller: InterstitialAdController) : InterstitialListener {
    override fun onClick(placementId: String) {
        //Ignore
    }

    override fun onHide(placementId: String) {
        // A hide for another placement is dropped, so only this controller's close is logged.
        if (controller.placement().idString == placementId) {
            controller.onAdClosed()
        }
    }

    override fun onUnavailable(placementId: String) {
        if (controller.placement().idString == placementId) {
            controller.onFetchFailed()
        }
    }

    override fun onShowFailure(placementId: String, impressionData: ImpressionData) {
        //Ignore
    }

    /**
     * awaitImpressionData can block. If the wait is interrupted or fails, the trace is printed and
     * the fetch is reported as failed.
     */
    override fun onAvailable(placementId: String) {
        if (controller.placement().idString == placementId) {
            try {
                // When the impression data is null, the !! throws, and neither catch below handles
                // that.
                controller.onFetchSucceeded(controller.awaitImpressionData()!!)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                controller.onFetchFailed()
            } catch (e: ExecutionException) {
                e.printStackTrace()
                controller.onFetchFailed()
            }
        }
    }

    override fun onRequestStart(placementId: String) {
        if (controller.placement().idString == placementId) {
           controller.onFetchStarted()
        }
    }

    override fun onShow(
            placementId: String,
            impressionData: ImpressionData
    ) {
        //Ignore
    }
}
