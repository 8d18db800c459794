/*
 * Maps a Pangle error code to a FetchFailure, by exact code or by range.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure

/** Turns Pangle's load error codes into fetch failures. */
object PangleErrorMapper {
    fun toFetchFailure(code: Int): FetchFailure = FetchFailure(
        when (code) {
            // For example, 20001 maps to no fill, 40029 to a configuration error, 50001 to a
            // remote error, and 30000 to unknown. The message always carries the raw code.
            20001 -> RequestFailure.NO_FILL
            in 40000..49999 -> RequestFailure.CONFIGURATION_ERROR
            in 50000..59999 -> RequestFailure.REMOTE_ERROR
            else -> RequestFailure.UNKNOWN
        },
        "Pangle error code $code"
    )
}
