package mediation.adapters

import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.common.banner.BannerWrapper
import com.vungle.warren.VungleBanner

/** The view of a shown Vungle banner, as the SDK places and destroys it; the view sizes itself. */
class VungleBannerWrapper(private val banner: VungleBanner) : BannerWrapper {
    override fun isViewAvailable(): Boolean = true

    override fun getAdWidth(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getAdHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getRealBannerView(): View = banner

    override fun isUsingFullWidth(): Boolean = false

    override fun destroyBanner(forceDestroy: Boolean): Boolean {
        banner.destroyAd()
        return true
    }

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) {
    }

    override fun canRefresh(): Boolean = true
}
