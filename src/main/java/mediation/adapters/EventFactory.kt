/*
 * Builds events stamped with the current wall-clock time and a set of device parameters.
 */
package mediation.adapters

import android.content.Context
import android.os.Build
import com.fyber.fairbid.internal.Utils

/** Creates the SDK's analytics events, each with the device and connection it happens on. */
class EventFactory(
    val context: Context?,
    val connectivityMonitor: ConnectivityMonitor,
    val screenUtils: ScreenUtils,
    val storage: Storage,
    val utils: Utils,
    val fairBidStateHolder: FairBidStateHolder
) {
    fun createEvent(eventType: AnalyticsEventType): AnalyticsEvent = AnalyticsEvent(eventType, System.currentTimeMillis()).apply {
        // The app id comes from the SDK start state and is read when each event is created.
        params["app_id"] = com.fyber.StartState.getAppId()
        params["device_model"] = Build.MODEL
        // The screen utility's tablet check picks "tablet"; every other device is reported as
        // "phone".
        params["device_type"] = if (screenUtils.isTablet) "tablet" else "phone"
    }
}
