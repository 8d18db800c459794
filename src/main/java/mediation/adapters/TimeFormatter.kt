/*
 * Chooses by size: values past the 2001 threshold count as instants, and smaller ones as
 * durations.
 */
package mediation.adapters

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Formats times for the log: an instant as a clock time, a duration in seconds. */
object TimeFormatter {
    private const val YEAR_2001_MS = 978_307_200_000L

    fun format(millis: Long): String = if (millis > YEAR_2001_MS) {
        SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(Date(millis))
    } else {
        // For example, 1500 gives 1.500s.
        String.format(Locale.ENGLISH, "%.3fs", millis / 1000.0)
    }
}
