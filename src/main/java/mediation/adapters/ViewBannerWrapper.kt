/*
 * Hands the SDK one fixed view, always reports it available and refreshable, and never claims full
 * width.
 */
package mediation.adapters

import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.common.banner.BannerWrapper

/**
 * A network's banner view as the SDK places it: of the given size (in dp), else sized by its layout
 * params; destroying it takes it off screen and runs [onDestroy].
 */
open class ViewBannerWrapper(
    private val view: View,
    private val width: Int? = null,
    private val height: Int? = null,
    private val onDestroy: () -> Unit = {}
) : BannerWrapper {
    override fun isViewAvailable(): Boolean = true

    // A given width wins, else the layout params' width, else WRAP_CONTENT; with width null and
    // layout params of 300, the result is 300.
    override fun getAdWidth(): Int = width ?: view.layoutParams?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getAdHeight(): Int = height ?: view.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getRealBannerView(): View = view

    override fun isUsingFullWidth(): Boolean = false

    // The view leaves its parent before onDestroy runs, and the result is always true.
    override fun destroyBanner(forceDestroy: Boolean): Boolean {
        (view.parent as? ViewGroup)?.removeView(view)
        onDestroy()
        return true
    }

    /** The view keeps its size, so there is no change to report. */
    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) = Unit

    override fun canRefresh(): Boolean = true
}
