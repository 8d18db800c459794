package mediation.adapters

import android.content.Context

internal class VerveZoneAd2(
    verveSDKAPIWrapper: VerveSdkApiWrapper,
    context: Context,
    zoneId: String
) : VerveAd(verveSDKAPIWrapper, context, zoneId, null) {
}
