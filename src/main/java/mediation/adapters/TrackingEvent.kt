/*
 * Holds a JSON body to fill, and a formatter for UTC time to the second whose output feeds the
 * event's hash.
 */
package mediation.adapters

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** The body of a post to a tracking address, and the time format that its hash is built with. */
class TrackingEvent {
    val json = JSONObject()

    /**
     * The zone is fixed to UTC, so the formatted time does not depend on the device's zone.
     */
    companion object {
        /** A new formatter for each use (SimpleDateFormat is not thread-safe): UTC, to the second. */
        val dateFormat: SimpleDateFormat
            get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }
}
