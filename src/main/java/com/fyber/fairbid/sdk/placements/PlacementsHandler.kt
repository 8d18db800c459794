/*
 * Holds the current placement map and runs fill requests against it. request resolves the
 * placement and its default ad unit and builds per-request helpers from an available Android
 * context. It wraps them in an exchange fallback and a placement request, starts it, and remembers
 * the returned future by placement id and ad type. getAuditResultFuture can then find the future
 * for a show until removeCachedPlacement drops it. The expiry manager and the impression database
 * are created once per handler and shared by all requests.
 */
package com.fyber.fairbid.sdk.placements

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.request.MediationRequest
import mediation.adapters.AdvertisingIdProvider
import mediation.adapters.AnalyticsReporter
import mediation.adapters.ExchangeFallback
import mediation.adapters.ExpirationManager
import mediation.adapters.ImpressionDatabase
import mediation.adapters.PlacementFillContext
import mediation.adapters.PlacementRequest
import mediation.adapters.PrivacyStore
import mediation.adapters.RequestStartedCallback
import mediation.adapters.ServiceLocator
import mediation.adapters.TrackingIdsUtils
import mediation.adapters.AppMetadataProvider
import mediation.adapters.CacheHelper
import mediation.adapters.ConnectivityMonitor
import mediation.adapters.FileCache
import mediation.adapters.PlacementsDeps
import mediation.adapters.ScreenUtils
import mediation.adapters.Storage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor

/** The configured placements, by id. */
class PlacementsHandler(
    val mediationConfig: MediationConfig,
    val adapterPool: AdapterPool,
    val fileCache: FileCache,
    val executor: ScheduledThreadPoolExecutor,
    val analyticsReporter: AnalyticsReporter,
    val clock: Utils.Clock,
    val cacheHelper: CacheHelper,
    val connectivityMonitor: ConnectivityMonitor,
    val storage: Storage,
    val appMetadataProvider: AppMetadataProvider,
    val screenUtils: ScreenUtils,
    val fetchResultFactory: FetchResult.Factory,
    val placementsDeps: PlacementsDeps
) {
    /**
     * Replaced whole rather than mutated. Being volatile, a map set on one thread is seen by
     * getPlacementForId on others.
     */
    @Volatile
    var placements: Map<Int, Placement> = emptyMap()

    /** The fills' expiry timers, which a show cancels. */
    val expirationManager = ExpirationManager(clock, executor)
    private val impressions = ImpressionDatabase(fileCache)
    /**
     * One future per pair of placement id and ad type. A newer request for the same pair replaces
     * the older entry.
     */
    private val requests = ConcurrentHashMap<Pair<Int, Constants.AdType>, SettableFuture<PlacementFillContext>>()

    /** The placement of the id, or the dummy placement when the config holds none. */
    fun getPlacementForId(id: Int): Placement = placements[id] ?: Placement.DUMMY_PLACEMENT

    /** The latest request of the placement, which its show uses. */
    fun getAuditResultFuture(placementId: Int, adType: Constants.AdType): SettableFuture<PlacementFillContext>? =
        requests[placementId to adType]

    fun removeCachedPlacement(placementId: Int, adType: Constants.AdType) {
        requests.remove(placementId to adType)
    }

    /** Requests a fill for the placement of the request through its default ad unit, and keeps it for the show. */
    fun request(mediationRequest: MediationRequest, onRequestStarted: RequestStartedCallback<Int, Void>): SettableFuture<PlacementFillContext> {
        // An unknown id yields DUMMY_PLACEMENT, and the request still goes ahead with its
        // NO_AD_UNIT.
        val placement = getPlacementForId(mediationRequest.placementId)
        val adUnit = placement.defaultAdUnit
        // Prefers the file cache's context, then the screen utilities' context. If both are null,
        // the !! throws NullPointerException before anything is requested.
        val context = fileCache.context ?: screenUtils.context
        val advertisingIdProvider = AdvertisingIdProvider(context!!)
        // The advertising id, tracking id and privacy helpers are built anew for every request.
        val trackingIdsUtils = TrackingIdsUtils(storage.data)
        val privacyStore = PrivacyStore(context)
        val userSessionTracker = ServiceLocator.userSessionTracker
        // The exchange fallback gets the shared helpers plus the handler's expirationManager. It
        // is handed to the placement request, which also gets the impression database and the
        // cache helper.
        val exchangeFallback = ExchangeFallback(placement, adUnit, mediationConfig, mediationRequest, clock, analyticsReporter,
            adapterPool, executor, advertisingIdProvider, trackingIdsUtils, privacyStore, screenUtils, userSessionTracker,
            fetchResultFactory, expirationManager)
        val request = PlacementRequest(placement, adUnit, mediationConfig, mediationRequest, clock, analyticsReporter, adapterPool,
            impressions, executor, cacheHelper, advertisingIdProvider, trackingIdsUtils, privacyStore, screenUtils,
            userSessionTracker, fetchResultFactory, exchangeFallback)
        // The handler passes itself in. The future is stored only after requestPlacement returns,
        // and under placement.id, so a request for an unknown id is kept under 0, the dummy's id.
        return request.requestPlacement(onRequestStarted, mediationRequest.adType, this).also {
            requests[placement.id to mediationRequest.adType] = it
        }
    }
}
