/*
 * Runs one ad request for a placement, from the eligibility check to the reported outcome. If the
 * request is allowed and no earlier fill can be reused, the ad unit's network models are split
 * into traditional, non-traditional and programmatic groups, which feed a WaterfallRequest, a
 * NonTraditionalRequest and the auction. Each stage hands off through a SettableFuture listener on
 * executorService: the waterfall audit, then onWaterfallResults, onAuctionResponse and
 * resolveRequestResult, which forwards into the future that requestPlacement returned. The shared
 * exchangeFallback is started when the request begins and read again during fallback resolution,
 * and reportRequestResult sends analytics when that future completes.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import mediation.adapters.PlacementFillContext.FillSource
import java.util.Comparator
import java.util.Locale
import java.util.concurrent.ScheduledExecutorService

/**
 * Carries every collaborator one request needs for a single placement and ad unit. The per-request
 * future, start time and network buckets are created inside requestPlacement and passed along as
 * arguments, so the only state shared between stages is these constructor values and the objects
 * they point to.
 */
class PlacementRequest(
    override val placement: Placement,
    val adUnit: AdUnit,
    val mediationConfig: MediationConfig,
    val mediationRequest: MediationRequest,
    val clockHelper: Utils.Clock,
    val analyticsReporter: AnalyticsReporter,
    val adapterPool: AdapterPool,
    val impressionsStore: ImpressionDatabase,
    val executorService: ScheduledExecutorService,
    val fullscreenAdCloseTimestampTracker: CacheHelper,
    val advertisingIdProvider: AdvertisingIdProvider,
    val trackingIDsUtils: TrackingIdsUtils,
    val privacyStore: PrivacyStore,
    val screenUtils: ScreenUtils,
    val userSessionTracker: UserSessionTracker,
    val fetchResultFactory: FetchResult.Factory,
    val exchangeFallback: ExchangeFallback,
) : FlutterAdapter {
    /**
     * Orders results by cpm, highest first, because compare runs on (rhs, lhs) rather than (lhs,
     * rhs). For cpms of 1.5 and 3.0, rhsValue.compareTo(lhsValue) makes 3.0 sort ahead of 1.5.
     * Both arguments are cast to NetworkResult, so the comparator only works on lists of that
     * type.
     */
    private class CpmComparator<T> : Comparator<T> {
        override fun compare(lhs: T, rhs: T): Int {
            val lhsValue = (lhs as NetworkResult).cpm
            val rhsValue = (rhs as NetworkResult).cpm
            return rhsValue.compareTo(lhsValue)
        }
    }

    /**
     * Starts a request and returns a future for its final PlacementFillContext. A disallowed
     * request completes at once with a context that has no network result. A reusable earlier fill
     * returns the handler's existing future, so requestFuture and its reporting listener are
     * dropped on that path. Otherwise the future completes asynchronously once the waterfall, the
     * auction and any fallback have been resolved.
     */
    fun requestPlacement(
        onRequestStarted: RequestStartedCallback<Int, Void>,
        requestedAdType: Constants.AdType,
        placementsHandler: PlacementsHandler
    ): SettableFuture<PlacementFillContext> {
        val requestFuture = SettableFuture.create<PlacementFillContext>()

        // Recorded before the eligibility and cache checks, and passed on to every
        // PlacementFillContext built later as the request's start time.
        val timeStartedAt = System.currentTimeMillis()

        // Attached before any path can complete requestFuture, so every outcome that goes through
        // this future is reported. The throwable is ignored, and reportRequestResult does nothing
        // when the result is null.
        requestFuture.addListener(
            { result: PlacementFillContext?, _: Throwable? ->
                reportRequestResult(result)
            }, executorService
        )

        val requestAllowed = isRequestAllowed(
            placement,
            adUnit,
            impressionsStore,
            requestedAdType
        )
        // Only an allowed request may reuse a cached fill or start network activity. Otherwise the
        // else branch below answers at once.
        if (requestAllowed) {
            // check to see if we have a recent fill to return instead of requesting again
            val cachedResponse = getCachedResponse(
                placementsHandler,
                placement.id,
                placement.adType,
            )
            // A non-null return means a fill within its cooldown. No networks are contacted and
            // onRequestStarted is not called.
            if (cachedResponse != null) {
                return cachedResponse
            }

            // The exchange fallback auction starts before any network is requested, so it runs
            // alongside the waterfall. resolveRequestResult and resolveFallback later check its
            // state and bid price.
            exchangeFallback.startFallbackAuction()

            // Callers are told a request started only after the cache check, so they are not told
            // for cached or disallowed requests.
            onRequestStarted.apply(placement.id)

            // The programmatic check comes first, so a programmatic model is bucketed by its
            // adapter whatever its type field holds. A programmatic model without a
            // ProgrammaticNetworkAdapter goes to UNSUPPORTED_PROGRAMMATIC, which nothing in this
            // class reads, so that model drops out of the request. A bucket with no models is
            // missing from the map, which is why each lookup below falls back to emptyList().
            val networksGroupedByType = adUnit.networkModels.groupBy { modelData ->
                when {
                    modelData.isProgrammatic() ->
                        if (adapterPool.getAdapter(modelData.name, false) is ProgrammaticNetworkAdapter) {
                            NetworkType.PROGRAMMATIC
                        } else {
                            Logger.debug(
                                "Programmatic implementation for \"${modelData.name}\" missing - filtering it from the programmatic bucket..."
                            )
                            NetworkType.UNSUPPORTED_PROGRAMMATIC
                        }
                    modelData.type == NetworkModel.NON_TRADITIONAL -> NetworkType.NON_TRADITIONAL
                    else -> NetworkType.TRADITIONAL
                }
            }

            // Null when the ad unit has no traditional models, and the builder then gets an empty
            // list.
            val traditionalNetworks = networksGroupedByType[NetworkType.TRADITIONAL]
            val waterfallBuilder = WaterfallRequest.Builder(
                placement,
                adapterPool,
                impressionsStore,
                screenUtils,
                traditionalNetworks ?: emptyList(),
                analyticsReporter,
                fetchResultFactory
            )
            // The tta config is in seconds with a default of 60. That default gives a ttaMillis of
            // 60 * 1000 = 60000.
            waterfallBuilder.ttaMillis = adUnit.config.get("tta", 60) * 1000
            // These are set on the builder before WaterfallRequest is constructed from it.
            waterfallBuilder.mediationRequest = mediationRequest
            waterfallBuilder.clockHelper = clockHelper
            val waterfall = WaterfallRequest(waterfallBuilder)

            // Non-traditional models get their own request, separate from the waterfall. Its fetch
            // results are gathered later in evaluateWaterfall rather than through a callback here.
            val nonTraditionalNetworks = NonTraditionalRequest(
                mediationRequest,
                placement,
                networksGroupedByType[NetworkType.NON_TRADITIONAL] ?: emptyList(),
                adapterPool,
                impressionsStore,
                screenUtils,
                fetchResultFactory,
                analyticsReporter,
                clockHelper,
                executorService
            )

            Logger.debug {
                formatWaterfallNetworks(this, waterfall, networksGroupedByType)
            }

            // Non-traditional fetches start before the waterfall, which gives them the whole
            // waterfall duration to finish before evaluateWaterfall checks them.
            nonTraditionalNetworks.request()

            // Either completes the waterfall audit future at once (fast first request) or requests
            // the first traditional network.
            startWaterfall(waterfall)

            // The listener receives the waterfall results or an exception. evaluateWaterfall
            // handles a null result list, so the chain continues into the auction even when the
            // waterfall fails.
            waterfall.waterfallAuditFuture.addListener({ waterfallResults: List<NetworkResult>?, waterfallException: Throwable? ->
                onWaterfallResults(
                    waterfallResults,
                    nonTraditionalNetworks,
                    timeStartedAt,
                    networksGroupedByType,
                    requestFuture,
                    waterfallException
                )
            }, executorService)
        } else {
            // A rejected request gets a context with only start and end times and no network
            // result, so its report goes down the no-fill path.
            val placementRequestResult = PlacementFillContext(
                placement,
                adUnit,
                mediationRequest,
                timeStartedAt,
                System.currentTimeMillis(),
            )

            requestFuture.set(placementRequestResult)
        }

        return requestFuture
    }

    /**
     * Runs the checks in a fixed order, and the first one that matches logs its reason and returns
     * false. The dummy placement is caught before any capping lookup, placement capping before the
     * ad-type comparison, and the ad unit's own capping rules only after a real ad unit is
     * confirmed. Any single capping rule that reports capped is enough to block the request.
     */
    private fun isRequestAllowed(
        placement: Placement,
        adUnit: AdUnit,
        impressionsStore: ImpressionDatabase,
        requestedAdType: Constants.AdType,
    ): Boolean {
        val adType = placement.adType
        return when {
            placement == Placement.DUMMY_PLACEMENT -> {
                Logger.debug("PlacementRequest - The requested placement does not exist")
                false
            }
            placement.isCapped(impressionsStore) -> {
                Logger.debug(
                    "PlacementRequest - Ad fetch not allowed for placement: \"${placement.name}\" - id: \"${placement.id}\""
                )
                false
            }
            requestedAdType != adType -> {
                Logger.debug(
                    "PlacementRequest - The placement type \"$adType\" does not match the requested ad type \"$requestedAdType\""
                )
                false
            }
            adUnit == AdUnit.NO_AD_UNIT -> {
                Logger.debug("PlacementRequest - There are no ad units configured within the requested placement")
                false
            }
            adUnit.cappingRules.any { it.isCapped(adUnit.id, impressionsStore) } -> {
                Logger.debug("PlacementRequest - Ad fetch not allowed for ad unit: \"${adUnit.name}\"")
                false
            }
            else -> true
        }
    }

    /**
     * Starts the waterfall. Either path sends an audit analytics event carrying the request info,
     * the default ad unit id and the current session info.
     */
    private fun startWaterfall(waterfall: WaterfallRequest) {
        val reporter = waterfall.analyticsReporter
        val request = waterfall.mediationRequest
        val adUnitId = waterfall.placement.defaultAdUnit.id
        // A fast first request skips the traditional waterfall entirely. Completing the audit
        // future with an empty list rather than null means evaluateWaterfall ranks only the
        // non-traditional results and logs no error.
        if (request.isFastFirstRequest) {
            val event = reporter.eventFactory.createEvent(AnalyticsEventType.WATERFALL_AUDIT_SKIPPED)
            val adType = request.adType
            val skippedEvent = RequestEvents.withPlacement(
                adType,
                "mediationRequest.adType",
                request,
                reporter,
                event,
                adType
            )
            skippedEvent.requestInfo = AnalyticsReporter.createRequestInfo(request)
            skippedEvent.adUnitInfo = AdUnitInfo(adUnitId)
            skippedEvent.sessionInfo = reporter.sessionInfoProvider.currentSessionInfo()
            reporter.eventSender.send(skippedEvent, false)
            waterfall.waterfallAuditFuture.set(ArrayList(0))
        } else {
            val event = reporter.eventFactory.createEvent(AnalyticsEventType.WATERFALL_AUDIT_STARTED)
            val adType = request.adType
            val startedEvent = RequestEvents.withPlacement(
                adType,
                "mediationRequest.adType",
                request,
                reporter,
                event,
                adType
            )
            startedEvent.requestInfo = AnalyticsReporter.createRequestInfo(request)
            startedEvent.adUnitInfo = AdUnitInfo(adUnitId)
            startedEvent.sessionInfo = reporter.sessionInfoProvider.currentSessionInfo()
            reporter.eventSender.send(startedEvent, false)
            // Posts the placement id to the main-thread event bus only when a receiver is
            // registered for message code 20.
            if (EventBus.hasReceivers(20)) {
                val eventBusMainThread = EventBus.eventBusMainThread
                val message = eventBusMainThread.obtainMessage(20)
                message.obj = waterfall.placement.id
                eventBusMainThread.sendMessage(message)
            }
            // The timer is started before the first network is requested. Later networks are taken
            // from networkIterator inside WaterfallRequest.
            if (waterfall.networkIterator.hasNext()) {
                waterfall.startTimer()
                waterfall.requestNetwork(waterfall.networkIterator.next(), false)
            } else {
                // With no traditional networks, finish() is called at once and a NO_FILL status is
                // posted, with the placement id in arg1, to any receiver of message code 17.
                waterfall.finish()
                val status = WaterfallRequest.Status.NO_FILL
                if (EventBus.hasReceivers(17)) {
                    val eventBusMainThread = EventBus.eventBusMainThread
                    val message = eventBusMainThread.obtainMessage(17)
                    message.arg1 = waterfall.placement.id
                    message.obj = status
                    eventBusMainThread.sendMessage(message)
                }
            }
        }
    }

    /**
     * Returns the handler's earlier audit future only when that audit already finished with a
     * successful network result and its cooldown has not passed. Banner and test-suite requests
     * never reuse a fill. A pending future or one that fails in get() counts as having no prior
     * result, so this method never blocks.
     */
    private fun getCachedResponse(
        placementsHandler: PlacementsHandler,
        placementId: Int,
        adType: Constants.AdType,
    ): SettableFuture<PlacementFillContext>? {
        if (adType != Constants.AdType.BANNER && !mediationRequest.isTestSuiteRequest) {
            val auditResultFuture = placementsHandler.getAuditResultFuture(placementId, adType)
            if (auditResultFuture != null) {
                // The result is read only when isDone is true, so get() returns without waiting.
                val auditResult = if (auditResultFuture.isDone) {
                    try {
                        auditResultFuture.get()
                    } catch (ex: Exception) {
                        Logger.debug("Error getting the result - $ex")
                        null
                    }
                } else null

                // can we serve the cached response?
                // criteria for a cached response:
                // 1. We had a prior fill
                // 2. The cooldown for the placement is still active
                if (auditResult?.hasSuccessfulNetworkResult() == true) {
                    Logger.debug(
                        String.format(
                            Locale.ENGLISH,
                            "Placement %d for ad type %s has been requested before and has a fill.\n" +
                                    "|Checking for cooldown period...",
                            placementId, adType
                        )
                    )

                    val now = System.currentTimeMillis()

                    // Read from the ad unit config with a default of 120 seconds. It is logged and
                    // sent with the event, while the cooldown decision below uses
                    // auditResult.cooldownUntil.
                    val fillCooldownDurationSecs: Long =
                        auditResult.adUnit.config.get("fill_cooldown_time", 120).toLong()
                    Logger.debug("Cooldown time = $fillCooldownDurationSecs s", fillCooldownDurationSecs)

                    // The comparison is inclusive. With cooldownUntil at 10000, a now of 10000
                    // still reuses the fill and 10001 starts a new request.
                    if (now <= auditResult.cooldownUntil) {
                        Logger.debug("Cooldown period is still valid - returning existing fill.")
                        val reporter = analyticsReporter
                        // Milliseconds since the cached fill started, sent as the event's age.
                        val age = System.currentTimeMillis() - auditResult.fillStartMs
                        val event = reporter.placementEvent(
                            reporter.eventFactory.createEvent(AnalyticsEventType.FILL_COOLDOWN),
                            auditResult.placement.adType,
                            auditResult.placement.id
                        )
                        AnalyticsReporter.fillPlacementResult(event, auditResult)
                        event.params["age"] = age
                        event.params["fill_cooldown_time"] = fillCooldownDurationSecs
                        event.sessionInfo = reporter.sessionInfoProvider.currentSessionInfo()
                        reporter.eventSender.send(event, false)
                        // Returns the handler's future itself, which is already done, instead of a
                        // copy.
                        return auditResultFuture
                    } else {
                        Logger.debug("Cooldown period has expired - proceeding with the request.")
                        // Dropping the stored close timestamp means the report for this new
                        // request finds no entry for the placement, unless one is recorded again
                        // in the meantime.
                        fullscreenAdCloseTimestampTracker.adCloseTimestamps.remove(placementId)
                    }
                }
            }
        }
        return null
    }

    /**
     * Ranks the waterfall and non-traditional results, then runs the auction with the programmatic
     * models and that ranking. If the ad unit has no auction URL, an already-completed
     * NoUrlResponse, with equal start and end times, stands in for the auction. Either way the
     * auction future's listener moves on to onAuctionResponse.
     */
    private fun onWaterfallResults(
        waterfallResults: List<NetworkResult>?,
        nonTraditionalRequest: NonTraditionalRequest,
        timeStartedAt: Long,
        networksGroupedByType: Map<NetworkType, List<NetworkModel>>,
        requestFuture: SettableFuture<PlacementFillContext>,
        waterfallException: Throwable?,
    ) {
        val waterfallAuditResult = evaluateWaterfall(
            nonTraditionalRequest,
            waterfallResults,
            timeStartedAt,
            waterfallException
        )

        // Null when no model had a working programmatic adapter, and the auction then gets an
        // empty list.
        val programmaticNetworks = networksGroupedByType[NetworkType.PROGRAMMATIC]

        val auctionFuture = when {
            adUnit.url.isEmpty() -> {
                Logger.debug("PlacementRequest - Cannot run auction - returning mediation result right away")
                val now = System.currentTimeMillis()
                val auctionFuture = SettableFuture.create<AuctionResponse>()
                auctionFuture.set(NoUrlResponse(now, now))
                auctionFuture
            }
            else -> {
                // build auction
                val agentFuture = SettableFuture.create<AuctionResponse>()
                // The agent is given agentFuture, and the future that run returns becomes
                // auctionFuture.
                val auctionAgent = AuctionAgent(
                    mediationRequest,
                    programmaticNetworks ?: emptyList(),
                    placement,
                    adUnit,
                    mediationConfig.exchangeData,
                    adapterPool,
                    executorService,
                    clockHelper,
                    advertisingIdProvider,
                    analyticsReporter,
                    false,
                    false,
                    null,
                    agentFuture
                )
                Logger.debug(
                    "PlacementRequest - AuctionAgent ($auctionAgent)  created for placement - ${placement.name}(id: ${placement.id})"
                )
                val sdkConfiguration = mediationConfig.sdkConfiguration
                val adTypeConfig = AdTypeConfigs.forAdType(placement.adType, sdkConfiguration)
                // The timeout defaults to 5 from "auction_request_timeout", and
                // disable_marketplace defaults to false in the ad-type config.
                auctionAgent.run(
                    adUnit.url,
                    adUnit.config.get("auction_request_timeout", 5),
                    waterfallAuditResult,
                    adTypeConfig.get("disable_marketplace", false),
                    userSessionTracker,
                    trackingIDsUtils,
                    privacyStore
                )
            }
        }

        auctionFuture.addListener({ result: AuctionResponse?, e: Throwable? ->
            onAuctionResponse(waterfallAuditResult, timeStartedAt, requestFuture, result, e)
        }, executorService)
    }

    /**
     * Turns each kind of auction response into a future for the winning NetworkResult. A
     * waterfall-winner response uses the waterfall's own winner, programmatic and exchange
     * responses load their winner through a new WinnerLoader, and the remaining cases fail the
     * future with a specific PlacementRequestFailure. Every branch yields a future, so
     * resolveRequestResult always runs with the original auctionResponse.
     */
    private fun onAuctionResponse(
        waterfallAuditResult: WaterfallAuditResult,
        timeStartedAt: Long,
        requestFuture: SettableFuture<PlacementFillContext>,
        auctionResponse: AuctionResponse?,
        auctionException: Throwable?,
    ) {
        val resultFuture = when (auctionResponse) {
            is WaterfallWinnerResponse -> SettableFuture.create<NetworkResult>()
                .apply {
                    // The audit winner is the best successful result, so this is null only when
                    // nothing in the waterfall filled, and that case fails with NoFillFailure.
                    val mediationResult = waterfallAuditResult.winner
                    if (mediationResult != null) {
                        set(mediationResult)
                    } else {
                        setException(PlacementRequestFailure.NoFillFailure())
                    }
                }
            is PmnResponse -> WinnerLoader(
                placement,
                adUnit,
                mediationRequest,
                adapterPool,
                screenUtils,
                fetchResultFactory,
                analyticsReporter,
                clockHelper,
                executorService,
                false,
                PrefixedLogger("AuctionAgent", this, AdMessageFormatter(this))
            ).loadProgrammaticWinner(auctionResponse)
            is ExchangeResponse -> {
                // disable_marketplace is checked again here, so an exchange response is refused
                // even after the auction returned one. An analytics event is sent and the future
                // fails with MarketplaceDisabled.
                val sdkConfiguration = mediationConfig.sdkConfiguration
                if (AdTypeConfigs.forAdType(placement.adType, sdkConfiguration).get("disable_marketplace", false)) {
                    val reporter = analyticsReporter
                    val event = reporter.placementEvent(
                        reporter.eventFactory.createEvent(AnalyticsEventType.AUCTION_FAILURE_MARKETPLACE_DISABLED),
                        placement.adType,
                        placement.id
                    )
                    event.requestInfo = AnalyticsReporter.createRequestInfo(mediationRequest)
                    event.adUnitInfo = AdUnitInfo(adUnit.id)
                    event.sessionInfo = reporter.sessionInfoProvider.currentSessionInfo()
                    reporter.eventSender.send(event, false)
                    SettableFuture.create<NetworkResult>().apply {
                        setException(PlacementRequestFailure.MarketplaceDisabled())
                    }
                } else {
                    WinnerLoader(
                        placement,
                        adUnit,
                        mediationRequest,
                        adapterPool,
                        screenUtils,
                        fetchResultFactory,
                        analyticsReporter,
                        clockHelper,
                        executorService,
                        false,
                        PrefixedLogger("AuctionAgent", this, AdMessageFormatter(this))
                    ).loadExchangeWinner(auctionResponse)
                }
            }
            is NoFillResponse -> SettableFuture.create<NetworkResult>().apply {
                setException(PlacementRequestFailure.AuctionNoFill())
            }
            is NoUrlResponse -> SettableFuture.create<NetworkResult>()
                .apply {
                    setException(PlacementRequestFailure.UnknownFailure(Exception("No auction run - there was no url")))
                }
            else -> SettableFuture.create<NetworkResult>().apply {
                if (auctionException != null) {
                    val message = auctionException.localizedMessage ?: "Unknown error"
                    Logger.debug("PlacementRequest - Auction failed - $message")
                    setException(auctionException)
                } else {
                    setException(PlacementRequestFailure.UnknownFailure(Exception("Unknown error")))
                }
            }
        }

        resultFuture.addListener({ result: NetworkResult?, e: Throwable? ->
            resolveRequestResult(
                waterfallAuditResult,
                timeStartedAt,
                requestFuture,
                auctionResponse,
                result,
                e
            )
        }, executorService)
    }

    /**
     * Merges the non-traditional results into the waterfall results and picks the winner. The
     * compareAndSet lets only the first call per NonTraditionalRequest turn pending fetches into
     * results, and later calls reuse nonTraditionalRequest.results. The end time is taken before
     * collection, so it excludes the time spent here.
     */
    fun evaluateWaterfall(
        nonTraditionalRequest: NonTraditionalRequest,
        waterfallResults: List<NetworkResult>?,
        timeStartedAt: Long,
        waterfallException: Throwable?,
    ): WaterfallAuditResult {
        val timeEndedAt = System.currentTimeMillis()
        if (nonTraditionalRequest.resultsCollected.compareAndSet(false, true)) {
            val collectedResults = ArrayList<NetworkResult>()
            for ((modelData, fetchData) in nonTraditionalRequest.pendingFetches) {
                val pool = nonTraditionalRequest.adapterPool
                // The adapter lookup holds the pool's monitor, and a pending fetch whose adapter
                // is not found adds no result.
                val adapter = synchronized(pool) {
                    pool.getAdapter(modelData.name, true)
                } as NonTraditionalAdapter?
                val result = if (adapter != null) {
                    val checkedAt = System.currentTimeMillis()
                    Logger.debug(
                        "NonTraditionalNetworksRequest - checking fetch result for ${modelData.name} instance id ${modelData.instanceId}"
                    )
                    // An unfinished fetch, or one whose get() throws, is recorded as a timeout at
                    // the moment of checking rather than waited for.
                    val timeoutResult = FetchResult(System.currentTimeMillis(), FetchFailure.TIMEOUT)
                    val fetchFuture = fetchData.future
                    val fetchResult: FetchResult = if (fetchFuture.isDone) {
                        try {
                            fetchFuture.get()
                        } catch (e: Exception) {
                            Logger.debug("NonTraditionalNetworksRequest - error when getting the fetch result - $e")
                            timeoutResult
                        }
                    } else {
                        timeoutResult
                    }
                    if (fetchResult.fetchFailure?.errorType == RequestFailure.TIMEOUT) {
                        // Latency runs from the fetch start to this check. A fetch started at 1000
                        // and checked at 3500 is reported with 2500.
                        val latency = checkedAt - fetchData.startedAt
                        nonTraditionalRequest.analyticsReporter.reportNonTraditionalTimeout(
                            nonTraditionalRequest.mediationRequest,
                            modelData,
                            latency,
                            fetchData.details
                        )
                    }
                    // The cpm used for ranking is the adapter's average bid price and the pricing
                    // value is its current bid price, each 0.0 when absent. The same cpm is stored
                    // as both predicted_ecpm and ecpm_override.
                    val predictedEcpm = adapter.getBidPriceAverage(modelData.adType, modelData.instanceId)
                    val cpm = predictedEcpm ?: 0.0
                    val pricingValue = adapter.getBidPrice(modelData.adType, modelData.instanceId) ?: 0.0
                    FetchOutcomes.fromFetchResult(fetchResult)?.let { outcome ->
                        NonTraditionalRequest.logFetchOutcome(modelData, outcome, pricingValue)
                    }
                    val requestId = nonTraditionalRequest.mediationRequest.requestId
                    NetworkResult.Builder(fetchResult, modelData, adapter, requestId)
                        .setPricingValue(pricingValue)
                        .setCpm(cpm)
                        .setExtraInstanceData(mapOf("predicted_ecpm" to cpm, "ecpm_override" to cpm))
                        .setDemandSource(adapter.marketingName)
                        .build()
                } else {
                    null
                }
                if (result != null) {
                    collectedResults.add(result)
                }
            }
            nonTraditionalRequest.results.addAll(collectedResults)
        }

        val results = nonTraditionalRequest.results
        // sortedWith is stable, so results with equal cpm keep waterfall-first order. With
        // waterfall A at cpm 2 (failed) and B at cpm 1 (filled), plus non-traditional C at cpm 1.5
        // (filled), the order is A, C, B and the winner is C, the first successful result.
        val evaluatedResults = (waterfallResults ?: emptyList())
            .plus(results)
            .sortedWith(CpmComparator())

        // A null list means the waterfall failed. Its exception is logged and ranking goes ahead
        // with the non-traditional results alone.
        if (waterfallResults == null) {
            Logger.error(
                "PlacementRequest - Error while evaluating the networks within the waterfall",
                waterfallException
            )
        }

        return WaterfallAuditResult(
            placement,
            adUnit,
            mediationRequest,
            evaluatedResults.firstOrNull { it.fetchResult.isSuccess },
            timeStartedAt,
            timeEndedAt,
            evaluatedResults
        ).also { result ->
            Logger.debug { formatWaterfallAudit(result) }
        }
    }

    /**
     * Decides the request's final context. A successful network result wins, with source WATERFALL
     * for a waterfall-winner response and AUCTION otherwise. A waterfall-winner response without a
     * successful result falls back to the audit winner. Test-suite requests then complete with the
     * current state and no fallback. Every other case runs the fallback chain, and the chosen
     * future is forwarded into requestFuture.
     */
    private fun resolveRequestResult(
        waterfallAuditResult: WaterfallAuditResult,
        timeStartedAt: Long,
        requestFuture: SettableFuture<PlacementFillContext>,
        auctionResponse: AuctionResponse?,
        networkResult: NetworkResult?,
        networkResultException: Throwable?,
    ) {
        val timeEndedAt = System.currentTimeMillis()

        val result = when {
            networkResult != null && networkResult.fetchResult.isSuccess -> {
                PlacementFillContext(
                    placement,
                    adUnit,
                    mediationRequest,
                    timeStartedAt,
                    timeEndedAt,
                    waterfallAuditResult,
                    auctionResponse,
                    exchangeFallback,
                    networkResult,
                    when (auctionResponse) {
                        is WaterfallWinnerResponse -> FillSource.WATERFALL
                        else -> FillSource.AUCTION
                    },
                )
            }
            // This branch is reached only when the winner future failed, and since that future
            // carried the audit winner, a null winner here leads to the log below.
            auctionResponse is WaterfallWinnerResponse -> {
                waterfallAuditResult.winner?.let { mediationResult ->
                    PlacementFillContext(
                        placement,
                        adUnit,
                        mediationRequest,
                        timeStartedAt,
                        timeEndedAt,
                        waterfallAuditResult,
                        auctionResponse,
                        exchangeFallback,
                        mediationResult,
                        FillSource.WATERFALL,
                    )
                } ?: run {
                    Logger.debug("PlacementRequest - The auction returned a TMN fill but there's none available")
                    null
                }
            }
            else -> null
        }

        val finalResultFuture = when {
            result != null -> {
                SettableFuture.create<PlacementFillContext>().apply {
                    set(result)
                }
            }
            mediationRequest.isTestSuiteRequest -> {
                // Complete with the current state of the result
                SettableFuture.create<PlacementFillContext>().apply {
                    set(
                        PlacementFillContext(
                            placement,
                            adUnit,
                            mediationRequest,
                            timeStartedAt,
                            timeEndedAt,
                            waterfallAuditResult,
                            auctionResponse,
                            exchangeFallback,
                        )
                    )
                }
            }
            else -> {
                // A failed network result becomes TimeoutFailure when its model type is TIMEOUT
                // and NetworkFailure otherwise, both using the fetch failure's message or "Unknown
                // error". With no network result, the exception from the winner future is used.
                val networkResultLoadFailException = when {
                    networkResult != null && !networkResult.fetchResult.isSuccess -> networkResult
                    else -> null
                }?.let { nullableNetworkResult ->
                    when (nullableNetworkResult.networkModel.type) {
                        NetworkModel.TIMEOUT -> PlacementRequestFailure.TimeoutFailure(
                            nullableNetworkResult.fetchResult
                                .fetchFailure
                                ?.message
                                ?: "Unknown error"
                        )
                        else -> PlacementRequestFailure.NetworkFailure(
                            nullableNetworkResult.fetchResult
                                .fetchFailure
                                ?.message
                                ?: "Unknown error"
                        )
                    }
                } ?: networkResultException

                val placementRequestFailureReason = PlacementRequestFailure.from(
                    networkResultLoadFailException
                ).reason
                val resultFuture = SettableFuture.create<PlacementFillContext>()

                // Banners only ever fall back to the waterfall.
                val modes = if (placement.adType == Constants.AdType.BANNER) {
                    listOf(FallbackMode.WATERFALL)
                } else {
                    // branches follow the declaration order of the ad unit's fallback mode
                    when (adUnit.fallbackMode.ordinal) {
                        0 -> listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
                        1 -> listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
                        2 -> emptyList()
                        // Puts the exchange first when its bid price is at least the waterfall
                        // winner's pricing value, with 0.0 used when there is no winner. An
                        // exchange bid of 2.0 against a winner at 1.5 gives 0.5 >= 0, so the
                        // exchange goes first, and a tie also puts the exchange first. Without an
                        // exchange bid price, only the waterfall is tried.
                        3 -> exchangeFallback.getBidPrice()?.let { exchangePricingValue ->
                            if (exchangePricingValue - (waterfallAuditResult.winner?.pricingValue ?: 0.0) >= 0.0) {
                                listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
                            } else {
                                listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
                            }
                        } ?: listOf(FallbackMode.WATERFALL)
                        else -> throw NoWhenBranchMatchedException()
                    }
                }.mapIndexed { index, mode ->
                    if (index > 0 && mode == FallbackMode.WATERFALL) {
                        FallbackMode.WATERFALL_AFTER_EXCHANGE
                    } else {
                        mode
                    }
                }

                val fallbackCheck = resolveFallback(
                    modes,
                    waterfallAuditResult,
                    exchangeFallback,
                    placementRequestFailureReason
                )

                // Marks the context with DTX_FALLBACK only when an exchange fallback was planned,
                // the exchange never loaded, and no fallback winner was found. Otherwise the value
                // is null.
                val exchangeFallbackUsed =
                    FillSource.DTX_FALLBACK.takeIf {
                        modes.contains(FallbackMode.EXCHANGE)
                                && exchangeFallback.getCurrentState() == FallbackAgent.State.NOT_LOADED
                                && fallbackCheck.winner == null
                    }

                // The end time is when the fallback check finished, and with no winner the context
                // carries null winner fields.
                resultFuture.set(
                    PlacementFillContext(
                        placement,
                        adUnit,
                        mediationRequest,
                        timeStartedAt,
                        fallbackCheck.timestamp,
                        waterfallAuditResult,
                        fallbackCheck.response,
                        exchangeFallback,
                        fallbackCheck.winner,
                        fallbackCheck.winnerSource,
                        exchangeFallbackUsed
                    )
                )

                resultFuture
            }
        }

        // Completing requestFuture here triggers the reporting listener added in requestPlacement.
        finalResultFuture.forwardTo(
            requestFuture, executorService
        )
    }

    /**
     * Sends AD_REQUEST_FILL or AD_REQUEST_NO_FILL for a completed request, and sends nothing for a
     * null result. Latency is measured from the mediation request's own start time, not from this
     * class's timeStartedAt. tta is sent in config seconds, not converted to milliseconds.
     */
    private fun reportRequestResult(placementRequestResult: PlacementFillContext?) {
        if (placementRequestResult != null) {
            val reporter = analyticsReporter
            if (placementRequestResult.hasSuccessfulNetworkResult()) {
                val now = System.currentTimeMillis()
                val latency = now - placementRequestResult.mediationRequest.timeStartedAt
                val event = reporter.placementEvent(
                    reporter.eventFactory.createEvent(AnalyticsEventType.AD_REQUEST_FILL),
                    placementRequestResult.placement.adType,
                    placementRequestResult.placement.id
                )
                AnalyticsReporter.fillPlacementResult(event, placementRequestResult)
                event.instanceInfo = AnalyticsReporter.instanceInfo(placementRequestResult.networkResult)
                event.sessionInfo = reporter.sessionInfoProvider.currentSessionInfo()
                event.params["latency"] = latency
                event.params["tta"] = placementRequestResult.adUnit.config.get("tta", 60)
                if (placementRequestResult.placement.adType != Constants.AdType.BANNER) {
                    // For full-screen types the stored close time is removed as it is read. A
                    // close time of 50000 reported at 62000 gives 12000, a stored value of -123
                    // gives 0, and no entry gives null.
                    val closedAt = reporter.fullscreenAdCloseTimestampTracker.adCloseTimestamps
                        .remove(placementRequestResult.placement.id)
                    event.params["time_since_ad_closed"] = closedAt?.let {
                        if (it == -123L) 0L else now - it
                    }
                }
                event.params["fast_first_request"] = placementRequestResult.mediationRequest.isFastFirstRequest
                // The fill source's fallback flag is sent as is, and its label is sent only when
                // it is not empty.
                placementRequestResult.fillSource?.let { source ->
                    event.params["fallback"] = source.fallback
                    event.params["fallback_name"] = source.label.takeIf { it.isNotEmpty() }
                }
                reporter.eventSender.send(event, false)
            } else {
                val now = System.currentTimeMillis()
                val latency = now - placementRequestResult.mediationRequest.timeStartedAt
                val event = reporter.placementEvent(
                    reporter.eventFactory.createEvent(AnalyticsEventType.AD_REQUEST_NO_FILL),
                    placementRequestResult.placement.adType,
                    placementRequestResult.placement.id
                )
                AnalyticsReporter.fillPlacementResult(event, placementRequestResult)
                event.sessionInfo = reporter.sessionInfoProvider.currentSessionInfo()
                event.params["latency"] = latency
                event.params["tta"] = placementRequestResult.adUnit.config.get("tta", 60)
                if (placementRequestResult.placement.adType != Constants.AdType.BANNER) {
                    val closedAt = reporter.fullscreenAdCloseTimestampTracker.adCloseTimestamps
                        .remove(placementRequestResult.placement.id)
                    event.params["time_since_ad_closed"] = closedAt?.let {
                        if (it == -123L) 0L else now - it
                    }
                }
                event.params["fast_first_request"] = placementRequestResult.mediationRequest.isFastFirstRequest
                // The fill source label is preferred, then the fallback source set from
                // exchangeFallbackUsed. fallback is true exactly when one of these gives a
                // non-empty label.
                val fallbackName = placementRequestResult.fillSource?.label?.takeIf { it.isNotEmpty() }
                    ?: placementRequestResult.fallbackSource?.label?.takeIf { it.isNotEmpty() }
                event.params["fallback"] = fallbackName != null
                event.params["fallback_name"] = fallbackName
                reporter.eventSender.send(event, false)
            }
            Logger.debug { formatPlacementRequestResult(placementRequestResult) }
        }
    }

    /**
     * Tries the modes in order and returns the first winner found. Each step handles the head of
     * the list and, when it finds nothing, calls itself on the rest, so the recursion depth equals
     * the list length. An empty list returns a check with the current time and all-null fields.
     * For [EXCHANGE, WATERFALL_AFTER_EXCHANGE], an exchange that does not fill moves on to the
     * waterfall step, and if that also finds nothing the empty list ends the chain.
     */
    fun resolveFallback(
        modes: List<FallbackMode>,
        waterfallAuditResult: WaterfallAuditResult,
        fallbackData: ExchangeFallback,
        placementRequestFailureReason: FallbackReason,
    ): FallbackCheck {
        return when (val nextMode = modes.firstOrNull()) {
            FallbackMode.EXCHANGE -> {
                // Read before the permission check and used only to word the log message when
                // exchange fallback is not permitted.
                val exchangeLoadState = fallbackData.isFilled()
                when {
                    placement.canFallbackToExchange() -> {
                        // Only a successful result from loadFallback counts, and it is paired with
                        // the fallback's own auction response. A null or failed result moves on to
                        // the next mode.
                        fallbackData.loadFallback(
                            mediationRequest,
                            ExchangeFallbackListener(this, placementRequestFailureReason)
                        )?.let { networkResult ->
                            networkResult.takeIf {
                                it.fetchResult.isSuccess
                            }?.let {
                                FallbackWinner(
                                    it,
                                    FillSource.DTX_FALLBACK,
                                    fallbackData.getAuctionResponse(),
                                )
                            }
                        }
                    }
                    else -> {
                        Logger.info(
                            "PlacementRequest - Exchange fallback - 'exchange_fallback' flag is false: ${
                                when {
                                    exchangeLoadState -> "not using the exchange fallback markup"
                                    else -> "no exchange fallback markup to be discarded"
                                }
                            }"
                        )
                        null
                    }
                }
            }
            FallbackMode.WATERFALL,
            FallbackMode.WATERFALL_AFTER_EXCHANGE -> {
                when {
                    // The waterfall winner is reused only when it exists and its fetch succeeded.
                    // Otherwise this mode gives no winner.
                    placement.canFallbackToMediation() -> {
                        waterfallAuditResult.let { result ->
                            when (result.winner?.fetchResult?.isSuccess) {
                                true -> {
                                    Logger.info(
                                        "PlacementRequest - Waterfall fallback - Falling back to mediation winner."
                                    )
                                    result.winner
                                }
                                else -> {
                                    Logger
                                        .info("PlacementRequest - Waterfall fallback - there is no TMN fill to fall back to")
                                    null
                                }
                            }
                        }?.let { networkResult ->
                            val (fillSource, fallbackReason) = when {
                                // A waterfall fill that follows an exchange attempt still
                                // NOT_LOADED or LOADING is labelled WATERFALL_DTX_FALLBACK with
                                // reason EXCHANGE_FALLBACK. Every other case keeps
                                // WATERFALL_FALLBACK and the original failure reason.
                                nextMode == FallbackMode.WATERFALL_AFTER_EXCHANGE
                                        && (fallbackData.getCurrentState() == FallbackAgent.State.NOT_LOADED
                                        || fallbackData.getCurrentState() == FallbackAgent.State.LOADING) -> {
                                    FillSource.WATERFALL_DTX_FALLBACK to FallbackReason.EXCHANGE_FALLBACK
                                }
                                else -> FillSource.WATERFALL_FALLBACK to placementRequestFailureReason
                            }
                            analyticsReporter.reportFallback(
                                networkResult.networkModel,
                                adUnit,
                                mediationRequest,
                                fallbackReason,
                                fillSource.label
                            )
                            FallbackWinner(
                                networkResult,
                                fillSource,
                                null,
                            )
                        }
                    }
                    else -> {
                        Logger.info(
                            "PlacementRequest - Waterfall fallback - 'mediation_fallback' flag is false: ${
                                when (waterfallAuditResult.winner?.fetchResult?.isSuccess) {
                                    true -> "discarding TMN fill"
                                    else -> "no TMN fill to be discarded"
                                }
                            }"
                        )
                        null
                    }
                }
            }
            // The explicit return exits before the let and elvis chain below, which ends the
            // recursion.
            null -> return FallbackCheck(System.currentTimeMillis(), null, null, null)
            else -> null
        }?.let { winner ->
            FallbackCheck(
                System.currentTimeMillis(),
                winner.winner,
                winner.winnerSource,
                winner.response,
            )
        } ?: resolveFallback(
            modes.drop(1),
            waterfallAuditResult,
            fallbackData,
            placementRequestFailureReason
        )
    }

    /**
     * A successful fallback result and the source it came from. response holds the exchange
     * fallback's auction response and is null for waterfall fallbacks.
     */
    class FallbackWinner(
        val winner: NetworkResult,
        val winnerSource: FillSource,
        val response: AuctionResponse?,
    )

    /**
     * The result of the fallback chain. timestamp becomes the context's end time, and null winner
     * fields mean no fallback filled.
     */
    class FallbackCheck(
        val timestamp: Long,
        val winner: NetworkResult?,
        val winnerSource: FillSource?,
        val response: AuctionResponse?,
    )

    /**
     * Builds debug log text. Each body is joined with "\n            |" separators and passed
     * through trimMargin, which strips each line's leading whitespace up to and including the "|"
     * so the sections line up.
     */
    companion object {
        /**
         * An empty results list renders a single "None" entry under the "Waterfall results"
         * heading.
         */
        private fun formatWaterfallAudit(waterfallAuditResult: WaterfallAuditResult): String {
            val requestKey = with(waterfallAuditResult.placement) {
                "Requested placement - $name (id: $id) with ad type - $adType"
            }

            val waterfallResultsSection = waterfallAuditResult.results.takeIf { it.isNotEmpty() }
                ?.map {
                    WaterfallFormatter.formatNetwork(it)
                }
                ?.let {
                    WaterfallFormatter.Section("Waterfall results", it).render()
                }
                ?: listOf(
                    WaterfallFormatter.Section("None", emptyList())
                )
                    .let {
                        WaterfallFormatter.Section("Waterfall results", it).render()
                    }

            val formattedResult = WaterfallFormatter.formatMediationRequest(
                waterfallAuditResult.mediationRequest
            )

            return "\n\n" + WaterfallFormatter.formatHeader(
                requestKey,
                (formattedResult.render() + "\n            |\n            |" + waterfallResultsSection).trimMargin()
            )
        }

        /**
         * Lists the traditional networks with their instance ids and pricing values, then the
         * non-traditional and programmatic models and the ad unit's auction URL. A traditional
         * network gets a fetch-result line once it has filled or failed with anything other than
         * NOT_YET_REQUESTED, so networks not yet reached show none.
         */
        private fun formatWaterfallNetworks(
            placementRequest: PlacementRequest,
            waterfall: WaterfallRequest,
            networksGroupedByType: Map<NetworkType, List<NetworkModel>>,
        ): String {
            val placement = placementRequest.placement
            val adUnit = placementRequest.adUnit
            val nonTraditionalModels = networksGroupedByType[NetworkType.NON_TRADITIONAL]
            val programmaticModels = networksGroupedByType[NetworkType.PROGRAMMATIC]

            val requestKey = "Requested placement - ${placement.name} (id: ${placement.id}) with ad type - ${placement.adType}"

            val waterfallNetworks = if (waterfall.traditionalNetworks.isEmpty()) {
                listOf(WaterfallFormatter.Section("None", emptyList()))
            } else {
                waterfall.traditionalNetworks.map {
                    WaterfallFormatter.Section(
                        "Network name: ${it.networkModel.name}",
                        buildList {
                            add(WaterfallFormatter.Section("instance id: ${it.networkModel.instanceId}", emptyList()))
                            add(WaterfallFormatter.Section("pricing value: ${it.networkModel.pricingValue}", emptyList()))
                            if (it.fetchResult.isSuccess || it.fetchResult.fetchFailure?.errorType != RequestFailure.NOT_YET_REQUESTED) {
                                add(
                                    WaterfallFormatter.Section(
                                        "fetch result: ${
                                            if (it.fetchResult.isSuccess) {
                                                "Fill"
                                            } else {
                                                it.fetchResult.fetchFailure?.toString()
                                            }
                                        }",
                                        emptyList()
                                    )
                                )
                            }
                        }
                    )
                }
            }

            val body = StringBuilder()
                .append(WaterfallFormatter.formatMediationRequest(waterfall.mediationRequest).render())
                .append("\n            |")
                .append("\n            |")
                .append(WaterfallFormatter.Section("Waterfall Mediation Networks", waterfallNetworks).render())
                .apply {
                    append("\n            |")
                    append(SectionFormatter.format("Non traditional Networks", nonTraditionalModels, false))
                    append("\n            |")
                    append(SectionFormatter.format("Programmatic Networks", programmaticModels, true))
                    append("\n            |")
                    append("\n            |")
                    // Falls back to a fixed "No URL found" line when the placement resolved to
                    // NO_AD_UNIT.
                    val fyberMpUrl = when {
                        adUnit != AdUnit.NO_AD_UNIT -> StringBuilder("Fyber Marketplace URL:\n\t")
                            .append(adUnit.url)
                            .toString()
                        else -> "Fyber Marketplace URL:\n\tNo URL found"
                    }
                    append(fyberMpUrl)
                }

            return " \n" + WaterfallFormatter.formatHeader(
                requestKey,
                body.toString().trimMargin()
            )
        }

        /**
         * Shows the request, the fallback mode, total time from requestStartMs to fillStartMs, the
         * winner with its fill source (or "No fill for this request"), and the detailed timings.
         * Waterfall, auction and fallback-auction timings each appear only when that stage
         * produced data, because listOfNotNull drops the missing ones.
         */
        private fun formatPlacementRequestResult(placementRequestResult: PlacementFillContext): String {
            val requestKey = with(placementRequestResult.placement) {
                "Requested placement - $name (id: $id) with ad type - $adType"
            }

            val bestApplicantSection = placementRequestResult.networkResult?.let { networkResult ->

                val section: WaterfallFormatter.Section =
                    WaterfallFormatter.formatNetwork(networkResult)
                val source =
                    WaterfallFormatter.Section("Source - ${placementRequestResult.fillSource?.name}", emptyList())

                WaterfallFormatter.Section("Winner", listOf(section, source))
                    .render()
            } ?: "No fill for this request"

            val formattedRequest = WaterfallFormatter.formatMediationRequest(
                placementRequestResult.mediationRequest
            )

            val fyberMpUrl = when {
                placementRequestResult.adUnit != AdUnit.NO_AD_UNIT -> StringBuilder("Fyber Marketplace URL:\n\t")
                    .append(placementRequestResult.adUnit.url)
                    .toString()
                else -> "Fyber Marketplace URL:\n\tNo URL found"
            }

            val waterfallTimes =
                placementRequestResult.auditResult?.let { timeInterval ->
                    WaterfallFormatter.formatTimes(
                        "Waterfall times",
                        timeInterval.startedAt,
                        timeInterval.endedAt
                    )
                }

            val auctionRequestTimes =
                placementRequestResult.auctionResponse?.let { timeInterval ->
                    WaterfallFormatter.formatTimes(
                        "Auction request times",
                        timeInterval.startTime,
                        timeInterval.endTime
                    )
                }

            // The exchange fallback's auction response supplies these times whenever it has one,
            // including when no fallback was used for the fill.
            val fallbackRequestTimes = placementRequestResult.exchangeFallback
                ?.getAuctionResponse()?.let { timeInterval ->
                    WaterfallFormatter.formatTimes(
                        "Fallback auction request times",
                        timeInterval.startTime,
                        timeInterval.endTime
                    )
                }

            val fallbackMode =
                listOf(WaterfallFormatter.Section(placementRequestResult.adUnit.fallbackMode.name, emptyList()))
                    .let {
                        WaterfallFormatter.Section("Fallback mode", it)
                    }

            val detailedTimings = listOfNotNull(
                waterfallTimes,
                auctionRequestTimes,
                fallbackRequestTimes
            ).let {
                WaterfallFormatter.Section("Detailed timings", it)
            }

            val totalRequestTime = WaterfallFormatter.formatTimes(
                "Total Request time",
                placementRequestResult.requestStartMs,
                placementRequestResult.fillStartMs,
            )

            return "\n\n" + WaterfallFormatter.formatHeader(
                requestKey,
                buildString {
                    append(formattedRequest.render())
                    append("\n            |")
                    append(fallbackMode.render())
                    append("\n            |")
                    append(totalRequestTime.render())
                    append("\n            |")
                    append(bestApplicantSection)
                    append("\n            |")
                    append("\n            |")
                    append(detailedTimings.render())
                    append("\n            |")
                    append("\n            |")
                    append(fyberMpUrl)
                }.trimMargin()
            )
        }
    }
}
