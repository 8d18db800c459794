/*
 * Shows a banner in a PopupWindow anchored to the activity's decor view. show() opens the popup,
 * onBannerReady() re-lays it out, and remove() and dismiss() close it. The dismissing flag tells
 * the dismiss listener whether this class made the close.
 */
package mediation.adapters

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions

/**
 * Places a banner in a popup window over a Unity activity, whose own view is not a place for it, at the
 * top or the bottom as the options say. A popup that the system dismisses hides the banner, so its slot
 * is freed.
 */
class UnityPopupContainer(
    private val bannerOptions: InternalBannerOptions,
    screenUtils: ScreenUtils,
    private val bannerController: BannerController
) : PopupContainer {
    private var popupWindow: PopupWindow? = null
    @Volatile
    private var dismissing = false

    override fun show(bannerView: BannerView, activity: Activity) {
        (bannerView.parent as? ViewGroup)?.removeView(bannerView)
        popupWindow = PopupWindow(bannerView, WRAP_CONTENT, WRAP_CONTENT).also {
            it.setOnDismissListener {
                if (!dismissing) bannerController.hide(bannerView.placementId)
            }
            // The options' position is OR-ed with CENTER_HORIZONTAL, so Gravity.BOTTOM gives a
            // banner centred on the bottom edge at offset 0, 0.
            it.showAtLocation(activity.window.decorView, bannerOptions.position or Gravity.CENTER_HORIZONTAL, 0, 0)
        }
    }

    override fun remove(bannerView: BannerView) {
        dismiss(bannerView)
    }

    override fun onBannerReady(bannerView: BannerView) {
        popupWindow?.update()
    }

    /** Closes the popup without hiding the banner through the controller. */
    fun dismiss(bannerView: BannerView) {
        // The flag is true only while PopupWindow.dismiss() runs, so the listener skips the
        // controller for this close alone.
        dismissing = true
        popupWindow?.dismiss()
        popupWindow = null
        dismissing = false
    }
}
