/*
 * Keeps the test suite's flags in their own preferences file.
 */
package mediation.adapters

import android.content.Context
import android.content.SharedPreferences

/** What the test suite keeps on the device, such as the popup dismissed for good. */
class TestSuiteStore(context: Context, val advertisingId: AdvertisingId) {
    val preferences: SharedPreferences = context.getSharedPreferences("fb_test_suite", Context.MODE_PRIVATE)

    fun dismissForever() {
        // apply writes to disk in the background, so the call returns at once.
        preferences.edit().putBoolean("was_displayed", true).apply()
    }
}
