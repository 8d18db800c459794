/*
 * A VerveAd without an app token, built from the zone alone.
 */
package mediation.adapters

import android.content.Context

internal class VerveProgrammaticZoneAd(
    verveSDKAPIWrapper: VerveSdkApiWrapper,
    context: Context,
    zoneId: String
) : VerveAd(verveSDKAPIWrapper, context, zoneId, null) {
}
