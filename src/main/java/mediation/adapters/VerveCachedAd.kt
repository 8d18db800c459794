/*
 * Adds no behaviour: every constructor argument is passed by name, unchanged, to
 * HyBidRewardedWrapper.
 */
package mediation.adapters

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay

class VerveCachedAd(
    verveSDKAPIWrapper: VerveSdkApiWrapper,
    context: Context,
    zoneId: String,
    appToken: String?,
    adDisplay: AdDisplay
) : HyBidRewardedWrapper(
        verveSDKAPIWrapper = verveSDKAPIWrapper,
        context = context,
        zoneId = zoneId,
        appToken = appToken,
        adDisplay = adDisplay
    )
