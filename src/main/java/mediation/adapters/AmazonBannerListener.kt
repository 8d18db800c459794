/*
 * Completes the adapter's fetch future from APS banner callbacks. A load resolves with the adapter
 * itself, a failure resolves with a no-fill, and clicks go to the adapter's click stream.
 */
package mediation.adapters

import android.view.View
import com.amazon.device.ads.DTBAdBannerListener
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class AmazonBannerListener(
    private val adAdapter: AmazonBannerAdapter
) : DTBAdBannerListener {
    override fun onAdLoaded(adView: View) {
        // The wrapper is set before the future, so the adapter can already be displayed once it
        // resolves.
        adAdapter.bannerWrapper = ApsBannerWrapper(adView)
        adAdapter.fetchFuture.set(DisplayableFetchResult(adAdapter))
    }

    override fun onAdFailed(adView: View) {
        adAdapter.fetchFuture.set(
            DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "AmazonBannerAdapter - the APS banner failed to load"))
        )
    }

    override fun onAdClicked(adView: View) = adAdapter.adDisplay.clickEventStream.sendEvent(true)
}
