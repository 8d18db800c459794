/*
 * A function object that passes each activity it is invoked with, along with its fixed adType, to
 * AdMobInterceptor.processAdActivity.
 */
package mediation.adapters

import android.app.Activity
import com.fyber.fairbid.adtransparency.interceptors.admob.AdMobInterceptor
import com.fyber.fairbid.internal.Constants.AdType

class AdActivityProcessor(val adType: AdType) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        AdMobInterceptor.processAdActivity(activity, adType)
    }
}
