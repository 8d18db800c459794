/*
 * Adapts an AppLovin view to the SDK's banner wrapper, reporting the view's current size, which is
 * 0 until it has been laid out.
 */
package mediation.adapters

import android.view.View
import android.view.ViewGroup
import com.applovin.adview.AppLovinAdView
import com.fyber.fairbid.common.banner.BannerWrapper

/** An AppLovin banner view, as the SDK places and destroys it. */
class AppLovinAdViewDisplayable(private val adView: AppLovinAdView) : BannerWrapper {
    override fun isViewAvailable(): Boolean = true

    override fun getAdWidth(): Int = adView.width

    override fun getAdHeight(): Int = adView.height

    override fun getRealBannerView(): View = adView

    override fun isUsingFullWidth(): Boolean = false

    /**
     * Only detaches the view from its parent, whatever forceDestroy says, and always reports
     * success.
     */
    override fun destroyBanner(forceDestroy: Boolean): Boolean {
        (adView.parent as? ViewGroup)?.removeView(adView)
        return true
    }

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener) {
    }

    /**
     * The banner never refreshes, so its view stays until it is destroyed.
     */
    override fun canRefresh(): Boolean = false
}
