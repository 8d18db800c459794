/*
 * Pangle's banner load answer ends the adapter's fetch: success carries the adapter itself, and
 * failure carries the mapped error.
 */
package mediation.adapters

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** Keeps the banner that Pangle loaded in its adapter, listens to its impression and clicks, and completes the fetch. */
class BannerLoadListener(private val adapter: PangleBannerAdapter) : PAGBannerAdLoadListener {
    override fun onAdLoaded(ad: PAGBannerAd) {
        // The listener and the ad are set before the fetch completes, so whoever resumes on the
        // fetch finds the ad in place.
        ad.setAdInteractionListener(PangleBannerListener(adapter))
        adapter.ad = ad
        adapter.fetchResult.set(DisplayableFetchResult(adapter))
    }

    override fun onError(code: Int, message: String) {
        adapter.fetchResult.set(DisplayableFetchResult(PangleErrorMapper.toFetchFailure(code)))
    }
}
