package mediation.adapters

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** Keeps the banner that Pangle loaded in its loader, listens to its impression and clicks, and completes the fetch. */
class BannerLoadListener(private val loader: BannerLoader) : PAGBannerAdLoadListener {
    override fun onAdLoaded(ad: PAGBannerAd) {
        ad.setAdInteractionListener(PangleBannerListener(loader))
        loader.ad = ad
        loader.fetchResult.set(DisplayableFetchResult(loader))
    }

    override fun onError(code: Int, message: String) {
        loader.fetchResult.set(DisplayableFetchResult(PangleErrorMapper.toFetchFailure(code)))
    }
}
