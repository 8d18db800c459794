package mediation.adapters

import android.content.Context
import com.fyber.fairbid.internal.Utils

/** Creates the SDK's analytics events. */
class EventFactory(val context: Context?, val connectivityMonitor: ConnectivityMonitor, val screenUtils: ScreenUtils, val storage: Storage, val utils: Utils, val fairBidStateHolder: FairBidStateHolder)
