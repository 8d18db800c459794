package mediation.adapters

import android.content.Context

/** Screen information of the device. */
class ScreenUtils(val context: Context?) {
    /** Whether the screen's smallest width is a tablet's, 600dp or more. */
    val isTablet: Boolean
        get() = (context?.resources?.configuration?.smallestScreenWidthDp ?: 0) >= 600
}
