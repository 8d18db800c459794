/*
 * Adapts a possibly null marketplace banner to BannerWrapper and hands out the container layout as
 * the view. A null banner reports no view, zero width and height and no refresh, and destroying it
 * does nothing but still returns true.
 */
package mediation.adapters

import android.view.View
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.banner.BannerWrapper.OnSizeChangeListener
import marketplace.MarketplaceBanner

class BannerWrapperImpl constructor(
    private val bannerAd: MarketplaceBanner?,
    private val bannerContainerView: CenteredFrameLayout
) : BannerWrapper {

    /**
     * Stored for outside use; nothing in this class calls it.
     */
    internal var sizeChangeListener: OnSizeChangeListener? = null

    override fun isViewAvailable(): Boolean {
        return bannerAd != null
    }

    override fun getAdWidth(): Int {
        return bannerAd?.adWidth ?: 0
    }

    override fun getAdHeight(): Int {
        return bannerAd?.adHeight ?: 0
    }

    /**
     * Returns the container even when bannerAd is null.
     */
    override fun getRealBannerView(): View = bannerContainerView

    override fun isUsingFullWidth(): Boolean {
        return true
    }

    /**
     * forceDestroy is ignored; the result is true whether or not a banner existed.
     */
    override fun destroyBanner(forceDestroy: Boolean): Boolean {
        bannerAd?.destroy()
        return true
    }

    override fun setSizeChangeListener(listener: OnSizeChangeListener) {
        this.sizeChangeListener = listener
    }

    override fun canRefresh(): Boolean = bannerAd?.canRefresh() ?: false
}
