package mediation.adapters

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import java.util.concurrent.ScheduledThreadPoolExecutor

/** What the placements need to run. */
class PlacementsDeps(val mediationConfig: MediationConfig, val adapterPool: AdapterPool, val executor: ScheduledThreadPoolExecutor, val analyticsReporter: AnalyticsReporter,
    val clock: Utils.Clock, val connectivityMonitor: ConnectivityMonitor, val storage: Storage, val appMetadataProvider: AppMetadataProvider,
    val screenUtils: ScreenUtils, val fetchResultFactory: FetchResult.Factory, val taskRunner: TaskRunner)
