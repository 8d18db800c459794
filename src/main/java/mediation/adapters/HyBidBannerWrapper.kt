/*
 * Adapts a network banner view to the BannerWrapper interface so the mediation layer can show,
 * refresh and destroy it. Every query returns a fixed value: WRAP_CONTENT for both sizes, refresh
 * allowed, the view available and not full width.
 */
package mediation.adapters

import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.common.banner.BannerWrapper
import net.pubnative.lite.sdk.views.HyBidAdView

class HyBidBannerWrapper(
    private val adView: HyBidAdView
) : BannerWrapper {
    /**
     * The forced flag is ignored; the view is destroyed and success is reported in every case.
     */
    override fun destroyBanner(forced: Boolean): Boolean {
        adView.destroy()
        return true
    }

    override fun getRealBannerView(): View? {
        return adView
    }

    override fun canRefresh(): Boolean {
        return true
    }

    override fun getAdHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getAdWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun isUsingFullWidth(): Boolean {
        return false
    }

    override fun isViewAvailable(): Boolean {
        return true
    }

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) {
    }
}
