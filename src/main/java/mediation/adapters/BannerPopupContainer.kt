/*
 * show() stores the banner and a weak reference to the activity, registers this object as a layout
 * listener on the window's decor view, and adds the banner as a content view. onLayoutChange
 * watches that decor view, and when its width changes it unregisters, detaches the banner and
 * calls show() again, which registers the listener anew. remove() detaches and unregisters only
 * for a banner that currently has a parent. The banner and activityRef fields are the state shared
 * between these three paths.
 */
package mediation.adapters

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.View.OnLayoutChangeListener
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewManager
import android.widget.FrameLayout
import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.internal.InsetCompat
import com.fyber.fairbid.internal.Logger
import java.lang.ref.WeakReference

/**
 * Adds a banner to the activity's content view and re-adds it when the layout width changes.
 */
class BannerPopupContainer(private val bannerOptions: InternalBannerOptions) : PopupContainer, OnLayoutChangeListener {

    /**
     * The banner last passed to show(), and the one re-added on a width change.
     */
    private var banner: BannerView? = null
    /**
     * A weak reference, so this container does not keep a finished activity alive.
     */
    private var activityRef: WeakReference<Activity>? = null

    override fun remove(bannerView: BannerView) {
        // A banner without a parent is treated as already removed, and the listener is left
        // registered.
        bannerView.parent?.let { bannerParent ->
            (bannerParent as ViewManager).removeView(bannerView)
            activityRef?.get()?.window?.decorView?.removeOnLayoutChangeListener(this)
        }
    }

    override fun onBannerReady(bannerView: BannerView) {
        // do nothing in this implementation
    }

    override fun show(bannerView: BannerView, activity: Activity) {
        this.banner = bannerView
        activityRef = WeakReference(activity).also {
            val layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            // The configured vertical position is combined with horizontal centring, so TOP places
            // the banner top-centre.
            layoutParams.gravity = bannerOptions.position or Gravity.CENTER_HORIZONTAL
            val shouldBeInCutoutMode = InsetCompat.isLayoutInDisplayCutoutShortEdges(activity.window)
            // Each show() registers once. onLayoutChange unregisters before it calls show(), so
            // re-adding leaves a single registration.
            activity.window.decorView.addOnLayoutChangeListener(this)
            // The top inset margin is applied only when the position is exactly Gravity.TOP. A
            // combined value such as TOP or START gets no margin.
            if (shouldBeInCutoutMode && bannerOptions.position == Gravity.TOP) {
                val rootView = activity.window.decorView.rootView
                layoutParams.setMargins(0, InsetCompat.getTopInset(rootView), 0, 0)
            }
            activity.addContentView(bannerView, layoutParams)
        }
    }

    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Only a width change triggers the re-add. For example, oldLeft 0 and oldRight 1080
        // against left 0 and right 2340 re-adds the banner, while a height-only change does
        // nothing.
        if (oldRight - oldLeft != right - left) {
            // The width has changed. We must remove the view from the hierarchy and
            // re-add it to the activity's view so that it takes the new dimensions into account
            val currentBanner = banner ?: return
            activityRef?.get()?.window?.decorView?.removeOnLayoutChangeListener(this)
            (currentBanner.parent as ViewGroup).removeView(currentBanner)
            val newActivity = activityRef?.get()
            if (newActivity != null) {
                show(currentBanner, newActivity)
            } else {
                Logger.error("DirectPopupContainer - The activity reference is null, unable to update the banner")
            }
        }
    }
}
