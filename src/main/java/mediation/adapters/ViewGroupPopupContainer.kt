/*
 * Adds the banner to the given container instead of a popup, and the container's own layout places
 * it.
 */
package mediation.adapters

import android.app.Activity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.fyber.fairbid.ads.banner.internal.BannerView

/** Places a banner in a view group of the app. */
class ViewGroupPopupContainer(private val container: ViewGroup) : PopupContainer {
    /**
     * The banner is first removed from any earlier parent, since Android lets a view have only
     * one.
     */
    override fun show(bannerView: BannerView, activity: Activity) {
        (bannerView.parent as? ViewGroup)?.removeView(bannerView)
        container.addView(bannerView, ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
    }

    override fun remove(bannerView: BannerView) {
        container.removeView(bannerView)
    }

    override fun onBannerReady(bannerView: BannerView) {
        // the container keeps its own layout
    }
}
