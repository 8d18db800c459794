/*
 * Wraps the API 28 cutout calls, so callers on older versions get false or 0 instead. A view that
 * is not yet attached has no root insets and also yields 0.
 */
package com.fyber.fairbid.internal

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/** Display cutout helpers: whether a window lays out into the short-edge cutout, and the cutout's top inset. */
object InsetCompat {
    /**
     * Below API 28 the cutout mode does not exist, so the answer is false.
     */
    @JvmStatic
    fun isLayoutInDisplayCutoutShortEdges(window: Window): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            window.attributes.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

    /** The height of the cutout at the top of the view's window, 0 without one. */
    @JvmStatic
    fun getTopInset(view: View): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) view.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0 else 0
}
