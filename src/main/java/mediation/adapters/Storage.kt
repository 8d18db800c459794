/*
 * Opens the SDK's private preferences file; without a context, data stays null.
 */
package mediation.adapters

import android.content.Context
import android.content.SharedPreferences
import com.fyber.fairbid.internal.Utils

/** The SDK's persistent storage. */
class Storage(val context: Context?, val clock: Utils.Clock) {
    val data: SharedPreferences? = context?.getSharedPreferences("fairbid_storage", Context.MODE_PRIVATE)
}
