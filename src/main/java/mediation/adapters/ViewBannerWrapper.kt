package mediation.adapters

import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.common.banner.BannerWrapper

/** A network's banner view of a fixed size (in dp), handed to the SDK as it is; destroying it takes it off screen and runs [onDestroy]. */
class ViewBannerWrapper(
    private val view: View,
    private val width: Int,
    private val height: Int,
    private val onDestroy: () -> Unit
) : BannerWrapper {
    override fun isViewAvailable(): Boolean = true

    override fun getAdWidth(): Int = width

    override fun getAdHeight(): Int = height

    override fun getRealBannerView(): View = view

    override fun isUsingFullWidth(): Boolean = false

    override fun destroyBanner(forceDestroy: Boolean): Boolean {
        (view.parent as? ViewGroup)?.removeView(view)
        onDestroy()
        return true
    }

    /** The size is fixed, so no size change is ever reported. */
    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) = Unit

    override fun canRefresh(): Boolean = true
}
