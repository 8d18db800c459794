/*
 * Reads the advertising id straight from secure settings and checks whether an activity can still
 * host a dialog.
 */
package mediation.adapters

import android.app.Activity
import android.content.Context
import android.provider.Settings

/** Reads the device's advertising id. */
object AdvertisingIdReader {
    /**
     * Without a stored id the caller gets "0", never null.
     */
    @JvmStatic
    fun read(context: Context): String =
        Settings.Secure.getString(context.contentResolver, "advertising_id") ?: "0"

    /** Whether a dialog may be shown over the activity: it must still be on screen. */
    @JvmStatic
    fun isAllowed(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed
}
