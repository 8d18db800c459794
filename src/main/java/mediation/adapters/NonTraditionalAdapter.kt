package mediation.adapters

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.NetworkAdapter

/** A network that bids outside the waterfall and the auction, through its own price points. */
abstract class NonTraditionalAdapter : NetworkAdapter() {
    /** The predicted eCPM of the instance's fill, or null when it has none. */
    abstract fun getPredictedEcpm(adType: Constants.AdType, instanceId: String): Double?

    /** The pricing value of the instance's fill, or null when it has none. */
    abstract fun getPricingValue(adType: Constants.AdType, instanceId: String): Double?
}
