/*
 * Adds no behavior of its own; builds a VerveAd from a zone ID and an optional app token.
 */
package mediation.adapters

import android.content.Context

class VerveZoneAd(
        verveSDKAPIWrapper: VerveSdkApiWrapper, context: Context,
        zoneId: String,
        appToken: String?
) : VerveAd(verveSDKAPIWrapper, context, zoneId, appToken)
