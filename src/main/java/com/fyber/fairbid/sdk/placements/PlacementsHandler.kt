package com.fyber.fairbid.sdk.placements

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import mediation.adapters.AnalyticsReporter
import mediation.adapters.AppMetadataProvider
import mediation.adapters.CacheHelper
import mediation.adapters.ConnectivityMonitor
import mediation.adapters.FileCache
import mediation.adapters.PlacementsDeps
import mediation.adapters.ScreenUtils
import mediation.adapters.Storage
import java.util.concurrent.ScheduledThreadPoolExecutor

/** The configured placements, by id. */
class PlacementsHandler(
    val mediationConfig: MediationConfig,
    val adapterPool: AdapterPool,
    val fileCache: FileCache,
    val executor: ScheduledThreadPoolExecutor,
    val analyticsReporter: AnalyticsReporter,
    val clock: Utils.a_2,
    val cacheHelper: CacheHelper,
    val connectivityMonitor: ConnectivityMonitor,
    val storage: Storage,
    val appMetadataProvider: AppMetadataProvider,
    val screenUtils: ScreenUtils,
    val fetchResultFactory: FetchResult.a_2,
    val placementsDeps: PlacementsDeps
) {
    @Volatile
    var placements: Map<Int, Placement> = emptyMap()

    /** The placement of the id, or the dummy placement when the config holds none. */
    fun getPlacementForId(id: Int): Placement = placements[id] ?: Placement.DUMMY_PLACEMENT
}
