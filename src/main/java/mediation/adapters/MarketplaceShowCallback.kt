/*
 * Sends exchange show events to the AdDisplay of the cached ad, which is read again on each call.
 * The same callback serves every format.
 */
package mediation.adapters

import com.fyber.fairbid.common.lifecycle.DisplayResult
import marketplace.MarketplaceError
import marketplace.MarketplaceShowListener

/** Hands the exchange's show events to the cached ad's AdDisplay; a close without a reward completes the reward as false. */
class MarketplaceShowCallback(private val cachedAd: MarketplaceCachedAd) : MarketplaceShowListener {
    private val adDisplay get() = cachedAd.adDisplay

    override fun onShown() = adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)

    override fun onImpression() {
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onClick() = adDisplay.clickEventStream.sendEvent(true)

    override fun onRewarded() {
        adDisplay.rewardListener.set(true)
    }

    override fun onClosed() {
        // Reward false is set before close for every format, including formats that pay no reward.
        adDisplay.rewardListener.set(false)
        adDisplay.closeListener.set(true)
    }

    /**
     * A show failure is sent as an INTERNAL_ERROR display result carrying the error's text.
     */
    override fun onShowFailed(error: MarketplaceError) = adDisplay.displayEventStream.sendEvent(
        DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error.toString(), null))
    )
}
