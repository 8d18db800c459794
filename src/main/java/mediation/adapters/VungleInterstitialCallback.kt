/*
 * Forwards Vungle play callbacks to the cached interstitial's AdDisplay. Start reports display
 * success, viewed marks a billable impression, click and end feed the click stream and close
 * listener, and errors become internal-error display results.
 */
package mediation.adapters

import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.vungle.warren.PlayAdCallback

class VungleInterstitialCallback(
  private val interstitialAd: VungleCachedInterstitial
) : PlayAdCallback {
    /**
     * This is a getter, so each callback reads the ad's current adDisplay.
     */
    private val adDisplay get() = interstitialAd.adDisplay

    override fun onAdStart(placementReferenceId: String) = adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)

    override fun onAdViewed(placementReferenceId: String) {
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClick(placementReferenceId: String) = adDisplay.clickEventStream.sendEvent(true)

    override fun onAdEnd(placementReferenceId: String) {
        adDisplay.closeListener.set(true)
    }

    /**
     * A null exception message becomes an empty string.
     */
    override fun onError(placementReferenceId: String, exception: Throwable) = adDisplay.displayEventStream.sendEvent(
        DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, exception.message.orEmpty(), null))
    )
}
