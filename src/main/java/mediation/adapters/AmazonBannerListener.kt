package mediation.adapters

import com.amazon.device.ads.DTBAdBannerListener

/**
 * Bound to one AmazonBannerAdapter, supplied at construction.
 */
internal class AmazonBannerListener(
    private val adAdapter: AmazonBannerAdapter
) : DTBAdBannerListener {

}
