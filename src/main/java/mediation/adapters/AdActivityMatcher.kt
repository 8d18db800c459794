/*
 * A predicate over activities that is true only when AdMobInterceptor reports an activity's ad
 * type as equal to the fixed adType.
 */
package mediation.adapters

import android.app.Activity
import com.fyber.fairbid.adtransparency.interceptors.admob.AdMobInterceptor
import com.fyber.fairbid.internal.Constants.AdType

class AdActivityMatcher(val adType: AdType) : (Activity) -> Boolean {
    override fun invoke(activity: Activity): Boolean {
       return AdMobInterceptor.getAdTypeFromActivity(activity) == adType
    }
}
