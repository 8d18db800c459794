/*
 * Opens one private preferences file per adapter, named after its canonical name, so adapters with
 * different names keep separate keys.
 */
package mediation.adapters

import android.content.Context
import android.content.SharedPreferences

/** What one adapter keeps on the device, in preferences of its own network, such as the test mode that the test suite sets. */
class AdapterStore(context: Context, canonicalName: String) {
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("fairbid_adapter_$canonicalName", Context.MODE_PRIVATE)
}
