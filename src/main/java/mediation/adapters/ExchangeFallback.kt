/*
 * Runs one fallback exchange auction for a placement and ad unit, then loads the winning response
 * on demand, tracking progress in a state machine. startFallbackAuction acts only in INITIALIZED:
 * it runs an AuctionAgent that completes auctionFuture, and a listener on that result sets FILL or
 * NO_FILL and arms expiry. When the state is FILL, loadFallback passes the stored ExchangeResponse
 * to a caller hook and waits on loadExchangeFill. loadExchangeFill drives a WinnerLoader and moves
 * the state through LOADING to LOADED or NOT_LOADED. Every write to state goes through
 * StateObservable, which rejects any transition not listed in the old state's nextStates and
 * notifies listeners of each accepted one.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker

import java.util.concurrent.ScheduledExecutorService

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Agent class in charge of executing the Exchange Fallback (DTX) auction and orchestrate
 * the fill loading
 */
class ExchangeFallback(
    override val placement: Placement,
    val adUnit: AdUnit,
    val mediationConfig: MediationConfig,
    val originalMediationRequest: MediationRequest,
    val clockHelper: Utils.Clock,
    val analyticsReporter: AnalyticsReporter,
    val adapterPool: AdapterPool,
    val executorService: ScheduledExecutorService,
    val idUtils: AdvertisingIdProvider,
    val trackingIDsUtils: TrackingIdsUtils,
    val privacyStore: PrivacyStore,
    val screenUtils: ScreenUtils,
    val userSessionTracker: UserSessionTracker,
    val fetchResultFactory: FetchResult.Factory,
    val expirationManager: ExpirationManager
) : FallbackAgent, FlutterAdapter {

    /**
     * These listeners are notified from StateObservable.beforeChange, once for each accepted
     * transition.
     */
    val listeners = mutableListOf<FallbackAgent.Listener>()

    /**
     * The delegate holds both the value and the veto logic, so assigning a transition that is not
     * allowed silently leaves state unchanged.
     */
    val stateDelegate = StateObservable(FallbackAgent.State.INITIALIZED)
    var state by stateDelegate

    /**
     * The auction gets a MediationRequest built from the original, while the original request goes
     * into the WaterfallAuditResult.
     */
    val mediationRequest = MediationRequest(originalMediationRequest)
    /**
     * The AuctionAgent completes this future, and getAuctionResponse, getBidPrice and loadFallback
     * all read the auction result from it.
     */
    val auctionFuture = SettableFuture.create<AuctionResponse?>()

    override fun startFallbackAuction() {
        // Calls made after the state has left INITIALIZED do nothing.
        if (state == FallbackAgent.State.INITIALIZED) {
            val networkLogsDecorator = PrefixedLogger(
                "FallbackAuctionAgent",
                this,
                AdMessageFormatter(this)
            )
            val auctionAgent = AuctionAgent(
                mediationRequest = mediationRequest,
                paidWaterfallInfo = listOf(),
                placement = placement,
                adUnit = adUnit,
                exchangeData = mediationConfig.exchangeData,
                adapterPool = adapterPool,
                executorService = executorService,
                clockHelper = clockHelper,
                advertisingIdProvider = idUtils,
                analyticsReporter = analyticsReporter,
                enableSecondPricePricing = true,
                isResponseCacheEnabled = false,
                logs = networkLogsDecorator,
                auctionResponseFuture = auctionFuture,
            )
            Logger.debug("ExchangeFallback - FallbackAuctionAgent ($auctionAgent) created  for placement - ${placement.name}(id: ${placement.id})")
            // REQUESTING is set before the auction runs, so this transition comes before the FILL
            // or NO_FILL set by the result listener.
            state = FallbackAgent.State.REQUESTING

            val sdkConfig = mediationConfig.sdkConfiguration
            val auctionInfo = AdTypeConfigs.forAdType(placement.adType, sdkConfig)
            // The same timestamp is passed for both time arguments of the audit result.
            val current: Long = System.currentTimeMillis()

            val waterfallAuditResult = WaterfallAuditResult(
                placement, adUnit, originalMediationRequest, current, current
            )
            // The timeout comes from the ad unit config key "auction_request_timeout" and defaults
            // to 5 seconds. disablePmp comes from the ad-type config and defaults to false.
            auctionAgent.run(
                url = adUnit.url,
                timeoutSeconds = adUnit.config["auction_request_timeout", 5],
                waterfallAuditResult = waterfallAuditResult,
                disablePmp = auctionInfo.get("disable_marketplace", false),
                userSessionTracker = userSessionTracker,
                trackingIdsUtils = trackingIDsUtils,
                privacyStore = privacyStore
            ).addListener(SettableFuture.Listener<AuctionResponse?> { auctionResultObj, ex ->
                when (auctionResultObj) {
                    is ExchangeResponse -> {
                        // Only an ExchangeResponse counts as a fill. If wrap returns null, no
                        // expiry callback is registered, but the state still becomes FILL.
                        val expiryWrapper = expirationManager.wrap(auctionResultObj.expirableResponse)
                        expiryWrapper?.whenExpired(ExpiryCallback())
                        state = FallbackAgent.State.FILL
                    }

                    else -> {
                        // Any other result, including null after a failed auction, gives NO_FILL.
                        // The exception ex is not inspected.
                        Logger.debug("This was not a DTX response, something is \uD83D\uDC21")
                        state = FallbackAgent.State.NO_FILL
                    }
                }
            }, executorService)
        }
    }

    override fun getAuctionResponse(): ExchangeResponse? {
        // A result that is not an ExchangeResponse is reported as null here.
        return (auctionFuture.getOrDefault(null) as? ExchangeResponse)
    }

    override fun getCurrentState(): FallbackAgent.State = state

    /**
     * Unlike getAuctionResponse, this accepts any AuctionResponse type, since it reads bid()
     * directly.
     */
    override fun getBidPrice(): Double? {
        // null without an auction response, 0.0 when the response carries no bid
        return auctionFuture.getOrDefault(null)?.let { it.bid()?.price ?: 0.0 }
    }

    override fun isFilled(): Boolean {
        // Only FILL counts as filled, so once a load has moved the state to LOADING, a later
        // loadFallback returns null.
        return state == FallbackAgent.State.FILL
    }

    override fun removeListener(listener: FallbackAgent.Listener) {
        listeners.remove(listener)
    }

    fun loadExchangeFill(
        requestModified: MediationRequest,
        marketplaceResponse: ExchangeResponse
    ): SettableFuture<NetworkResult?> {
        val exchangeFallbackLoadingTask = SettableFuture.create<NetworkResult?>()
        // If LOADING is not reachable from the current state, StateObservable rejects it, but
        // loading still proceeds.
        state = FallbackAgent.State.LOADING

        WinnerLoader(
            placement = placement,
            adUnit = adUnit,
            mediationRequest = requestModified,
            adapterPool = adapterPool,
            screenUtils = screenUtils,
            fetchResultFactory = fetchResultFactory,
            analyticsReporter = analyticsReporter,
            clockHelper = clockHelper,
            executorService = executorService,
            isImpressionTimerRequired = true,
            logs = PrefixedLogger("AuctionAgent Fallback", this, AdMessageFormatter(this))
        ).loadExchangeWinner(
            marketplaceResponse
        )
            .addListener(SettableFuture.Listener<NetworkResult> { result, ex ->
                if (result != null) {
                    // On success the task carries the result and the state becomes LOADED. A
                    // failed fetch and a null result both end as NOT_LOADED with a null task, so
                    // callers cannot tell them apart.
                    if (result.fetchResult.isSuccess) {
                        state = FallbackAgent.State.LOADED
                        exchangeFallbackLoadingTask.set(result)
                    } else {
                        state = FallbackAgent.State.NOT_LOADED
                        Logger.debug("ExchangeFallback - Exchange Fallback fill loaded successfully but no fill - ${result.fetchResult.fetchFailure?.message}")
                        exchangeFallbackLoadingTask.set(null)
                    }
                } else {
                    Logger.debug("ExchangeFallback - Exchange Fallback fill load error - ${ex?.message}")
                    state = FallbackAgent.State.NOT_LOADED
                    exchangeFallbackLoadingTask.set(null)
                }
            }, executorService)

        return exchangeFallbackLoadingTask
    }

    override fun loadFallback(
        loaderMediationRequest: MediationRequest,
        actionBeforeLoad: (ExchangeResponse) -> Unit
    ): NetworkResult? = if (isFilled()) {
        Logger.debug("ExchangeFallback - There's an exchange fallback fill, let's load it...")
        // runCatching turns any exception from actionBeforeLoad or from get() into a logged null.
        kotlin.runCatching {
            getAuctionResponse()?.let { marketplaceAuctionResp ->
                actionBeforeLoad(marketplaceAuctionResp)
                // get() waits until the WinnerLoader listener, running on executorService,
                // completes the task.
                loadExchangeFill(loaderMediationRequest, marketplaceAuctionResp).get()
            }
        }.onFailure {
            Logger.debug("ExchangeFallback - Failed to load the exchange fallback markup")
        }.getOrNull()

    } else {
        null
    }

    inner class StateObservable(initialState: FallbackAgent.State) :
        ObservableProperty<FallbackAgent.State>(
            initialState
        ) {
        /**
         * Returning false makes ObservableProperty keep the old value. Listeners are notified
         * before the new value is stored. For example, FILL to LOADING is accepted only if
         * FILL.nextStates contains LOADING.
         */
        override fun beforeChange(
            property: KProperty<*>,
            oldValue: FallbackAgent.State,
            newValue: FallbackAgent.State
        ): Boolean {
            // only transitions listed by the current state are accepted
            val canChange = oldValue.nextStates.contains(newValue)
            if (canChange) {
                Logger.debug("FallbackAuction [$oldValue] to [$newValue]")
                // The listener list is copied first, so a listener can remove itself during
                // onStateChanged.
                listeners.toList().forEach { it.onStateChanged(oldValue, newValue) }
            }
            return canChange
        }
    }

    inner class ExpiryCallback : ExpirableAuctionWrapper.ExpirationListener {
        override fun onExpired() {
            // The state becomes EXPIRED only if the current state lists EXPIRED among its next
            // states.
            state = FallbackAgent.State.EXPIRED
        }

        /**
         * Cancelling the expiry leaves the state as it is.
         */
        override fun onCanceled() {
            //nothing to do
        }

    }
}
