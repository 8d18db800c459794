package mediation.adapters

import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.common.banner.BannerWrapper

/** A network's banner view as the SDK places it: sized by its layout params, removed from its parent when destroyed. */
open class ViewBannerWrapper(private val view: View) : BannerWrapper {
    override fun isViewAvailable(): Boolean = true

    override fun getAdWidth(): Int = view.layoutParams?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getAdHeight(): Int = view.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getRealBannerView(): View = view

    override fun isUsingFullWidth(): Boolean = false

    override fun destroyBanner(forceDestroy: Boolean): Boolean {
        (view.parent as? ViewGroup)?.removeView(view)
        return true
    }

    /** The view keeps its size, so there is no change to report. */
    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener) {}

    override fun canRefresh(): Boolean = true
}
