/*
 * Relays rewarded-ad callbacks to a RewardedAdController, but only for events whose placement id
 * equals the controller's placement id string. Request start, availability, unavailability and
 * hiding are forwarded to the matching controller methods. Availability hands the controller its
 * own impressionData. Show, click, show failure and completion are received and dropped.
 */
package mediation.adapters

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.rewarded.RewardedListener

import java.util.concurrent.ExecutionException

class RewardedEventListener(private val controller: RewardedAdController) : RewardedListener {

    override fun onRequestStart(placementId: String) {
        with(controller) {
            // Each relaying callback repeats this id check, so an event for any other placement
            // does nothing.
            if (placement().idString == placementId) {
                onRequestStarted()
            }
        }
    }

    override fun onAvailable(placementId: String) {
        with(controller) {
            if (placement().idString == placementId) {
                try {
                    // Requires impressionData to be set; a null throws here uncaught. An
                    // interrupted or failed wait is shown as unavailable.
                    onAvailable(impressionData!!)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    onUnavailable()
                } catch (e: ExecutionException) {
                    e.printStackTrace()
                    onUnavailable()
                }
            }
        }
    }

    override fun onUnavailable(placementId: String) {
        with(controller) {
            if (placement().idString == placementId) {
                onUnavailable()
            }
        }
    }

    /**
     * The impression data passed with a show is not used.
     */
    override fun onShow(placementId: String, impressionData: ImpressionData) {
    }

    override fun onClick(placementId: String) {
    }

    override fun onShowFailure(placementId: String, impressionData: ImpressionData) {
    }

    override fun onHide(placementId: String) {
        with(controller) {
            if (placement().idString == placementId) {
                onHidden()
            }
        }
    }

    /**
     * Whether the user was rewarded is not forwarded to the controller.
     */
    override fun onCompletion(placementId: String, userRewarded: Boolean) {
    }
}
