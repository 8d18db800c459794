/*
 * Reads the IAB consent values from the app's default shared preferences, where the GDPR keys and
 * the US privacy keys share one store.
 */
package mediation.adapters

import android.content.Context
import android.content.SharedPreferences

/** The IAB consent values that the app's consent tool keeps in its default preferences. */
class PrivacyStore(context: Context) {
    val gdprStore: SharedPreferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    val usPrivacyStore: SharedPreferences = gdprStore

    /**
     * Only a stored 1 counts; a missing key reads as 0, so GDPR then does not apply.
     */
    fun gdprApplies(): Boolean = gdprStore.getInt("IABTCF_gdprApplies", 0) == 1

    /** The CCPA applies when the US privacy string says that the user opted out of the sale ("1YY-"). */
    fun ccpaApplies(): Boolean = usPrivacyStore.getString("IABUSPrivacy_String", null)?.getOrNull(2) == 'Y'
}
