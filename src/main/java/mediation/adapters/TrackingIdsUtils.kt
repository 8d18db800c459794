/*
 * Reads the install id from preferences; on the first read it creates a random UUID and stores it.
 */
package mediation.adapters

import android.content.SharedPreferences
import java.util.UUID

/** The install id: made once, then kept. */
class TrackingIdsUtils(private val preferences: SharedPreferences?) {
    /**
     * Without preferences nothing is stored, so each read gives a new id.
     */
    val installId: String
        get() = preferences?.getString(KEY, null) ?: UUID.randomUUID().toString().also {
            preferences?.edit()?.putString(KEY, it)?.apply()
        }

    private companion object {
        const val KEY = "install_id"
    }
}
