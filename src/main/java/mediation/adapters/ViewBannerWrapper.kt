package mediation.adapters

import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.common.banner.BannerWrapper

/** A network banner's view, as the SDK places and destroys it; the view sizes itself, and [destroy] releases the network's ad. */
open class ViewBannerWrapper(private val view: View, private val destroy: () -> Unit) : BannerWrapper {
    override fun isViewAvailable(): Boolean = true

    override fun getAdWidth(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getAdHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getRealBannerView(): View = view

    override fun isUsingFullWidth(): Boolean = false

    override fun destroyBanner(forceDestroy: Boolean): Boolean {
        (view.parent as? ViewGroup)?.removeView(view)
        destroy()
        return true
    }

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) {
    }

    override fun canRefresh(): Boolean = true
}
