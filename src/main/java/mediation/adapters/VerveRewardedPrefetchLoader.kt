package mediation.adapters

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay

/** A programmatic Verve rewarded ad: a HyBid rewarded ad without app token, which its won markup prepares. */
class VerveRewardedPrefetchLoader(
    verveSdkApiWrapper: VerveSdkApiWrapper,
    context: Context,
    zoneId: String,
    adDisplay: AdDisplay
) : HyBidRewardedWrapper(verveSdkApiWrapper, context, zoneId, null, adDisplay)
