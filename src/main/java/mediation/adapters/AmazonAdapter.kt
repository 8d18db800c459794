/*
 * Connects the Amazon APS SDK to the mediation fetch pipeline. It reports whether the SDK is on
 * the class path and recent enough, and decodes price metadata when the adapter is initialised.
 * performNetworkFetch either hands over a bid already waiting in APSAdapter.pendingBids or
 * registers a consumer in APSAdapter.bidInfoConsumers and starts a slot load; the outcome always
 * arrives through the returned SettableFuture. getStateMachine keeps one machine per ad type and
 * slot, replacing a failed one and asking again for the slot of one still fetching.
 */
package mediation.adapters

import android.Manifest
import android.os.Build
import android.util.Base64
import com.amazon.device.ads.AdRegistration
import com.fyber.fairbid.adapters.APSAdapter
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.R
import java.util.EnumSet
import org.json.JSONObject

class AmazonAdapter : NonTraditionalAdapter() {

    /**
     * Passed to every loader that performNetworkFetch builds, so all three ad types share this one
     * instance.
     */
    val apsApiWrapper: ApsApiWrapper = ApsApiWrapper()

    /**
     * Maps each key of the decoded metadata JSON to its numeric value. It is assigned only in
     * onInit, so reading it before onInit succeeds throws.
     */
    lateinit var prices: Map<String, Double>

    override fun getActivities(): List<String> = emptyList()

    override fun getAdapterDisabledReason(): AdapterDisabledReason? {
        // Detects the SDK by class name, so a missing dependency disables the adapter instead of
        // failing later with a missing class.
        if(!Utils.classExists("com.amazon.device.ads.DtbConstants")) {
            Logger.debug(Logger.format(
                "AmazonAdapter - %s not 'on board': class %s not found in the class path. Make sure you've declared the Amazon Aps dependency correctly.",
                marketingName,
                "com.amazon.device.ads.DtbConstants"
            ))
            return AdapterDisabledReason.SDK_NOT_INTEGRATED
        }
        // Devices older than KitKat are refused even when the SDK is present.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return AdapterDisabledReason.MINIMUM_OS_REQUIREMENTS_NOT_MET
        }
        return null
    }

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType>? {
        return EnumSet.of(Constants.AdType.BANNER, Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)
    }

    override fun isIntegratedVersionBelowMinimum(): VersionCheckResult? {
        // Keeps the text between "aps-android-" and the next "-", so "aps-android-9.5.1-x" becomes
        // "9.5.1". That is below 9.6.0, the helper answers FALSE, and the result is flipped to
        // TRUE because the question is "below minimum". The literal must match
        // getMinimumSupportedVersion.
        return when(Utils.isSemVersionEqualOrGreaterThan(getMarketingVersionSafely().substringAfter("aps-android-").substringBefore("-"), "9.6.0")) {
            VersionCheckResult.FALSE -> VersionCheckResult.TRUE
            VersionCheckResult.TRUE -> VersionCheckResult.FALSE
            VersionCheckResult.UNDEFINED -> VersionCheckResult.UNDEFINED
        }
    }

    override fun getNetwork(): Network? {
        return Network.AMAZON
    }

    override fun getMarketingVersion(): String? {
        return AdRegistration.getVersion()
    }

    override fun getCredentialsInfo(): List<String> = emptyList()

    override fun setGdprConsent(consent: Int) {
        // Nop
    }

    override fun hasTestMode(): Boolean = true

    override fun isOnBoard(): Boolean {
        // On board exactly when neither the SDK check nor the OS check produced a reason.
        return adapterDisabledReason == null
    }

    override fun getInstanceNameResource(): Int {
        return R.string.fb_ts_network_instance_slot_uuid
    }

    override fun getPermissions(): List<String> {
        return listOf(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE
        )
    }

    override fun isRequestCached(fetchStateMachine: FetchStateMachine): Boolean {
        // Reads the state under the machine's own lock, the same lock getStateMachine uses; only
        // ready counts as cached, not dirty.
        return synchronized(fetchStateMachine) { fetchStateMachine.state } == FetchState.ready
    }

    override fun getBidPrice(adType: Constants.AdType, instanceId: String): Double? {
        // Accepts ads that are ready or dirty; returns null when no such cached ad exists for the
        // type and slot.
        val cachedAd = (getCachedAd(adType, instanceId, listOf(FetchState.ready, FetchState.dirty)) as BaseFetchAdapter?)
        return cachedAd?.price
    }

    override fun onInit() {
        // Any failure here, such as missing meta_data, bad Base64, text that is not JSON, or a
        // value that is not numeric, ends as INVALID_APS_META_DATA. For example, {"a":1.5} gives
        // prices = {a=1.5}.
        runCatching {
            configuration.getValue("meta_data")?.let { metaData ->
                val decoded = Base64.decode(metaData, Base64.DEFAULT)
                prices = JSONObject(StringCodec.decode(decoded)).let { apsJson ->
                    apsJson.keys().asSequence().associateWith { key -> apsJson.getDouble(key) }
                }
            } ?: throw AdapterException(AdapterErrorCode.INVALID_APS_META_DATA)
        }.onFailure {
            // The throw for missing meta_data inside runCatching is also caught, and it is
            // rethrown here with the same code.
            throw AdapterException(AdapterErrorCode.INVALID_APS_META_DATA)
        }
    }

    override fun muteAdsOnStart(shouldMute: Boolean) {

    }

    override fun areCredentialsAvailable(): Boolean = true

    override fun onStart() {
        // Marked as started at once, even though isAdapterStartAsync reports an asynchronous
        // start.
        adapterStarted.set(true)
        if (Logger.isEnabled()) {
            AdRegistration.enableLogging(true)
        }
    }

    override fun getBidPriceAverage(adType: Constants.AdType, instanceId: String): Double? {
        // Unlike getBidPrice, this takes the value from the cached ad's priceProvider rather than
        // its price field.
        return (getCachedAd(adType, instanceId, listOf(FetchState.ready, FetchState.dirty)) as BaseFetchAdapter?)?.run { priceProvider.value.toDouble() }
    }

    override fun isAdapterStartAsync(): Boolean = true

    override fun getIconResource(): Int = R.drawable.fb_ic_network_amazon

    override fun setTestMode(testMode: Boolean) {
        // Set the flag on the existing AdRegistration instance if there is one, otherwise use the public API
        val registration = ReflectionUtils.getStaticFieldValue(AdRegistration::class.java.name, "adRegistrationInstance") as AdRegistration?
        if (registration != null) {
            // Writes the flag straight into the live registration through reflection. If access is
            // refused, the stack trace is only printed and the flag is left as it was.
            try {
                ReflectionUtils.findField(registration.javaClass, "testMode")?.set(registration, testMode)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        } else {
            // Used only when no registration instance exists yet.
            AdRegistration.enableTesting(testMode)
        }
    }

    override fun getMinimumSupportedVersion(): String {
        return "9.6.0"
    }

    override fun isMRECSupported(): Boolean {
        return true
    }

    override fun getStateMachine(
        fetchStateMap: FetchStateMap,
        fetchOptions: FetchOptions,
        fetchStartTime: Long
    ): FetchStateMachine {
        // The key is the ad type plus the slot UUID, so each pair has at most one machine in the
        // map.
        val cacheKey = FetchKey(
            fetchOptions.adType,
            fetchOptions.networkInstanceId
        )

        var stateMachine = fetchStateMap.machines[cacheKey]
        if (stateMachine != null) {
            // The state is read under the machine's lock so that concurrent transitions are not
            // seen half-done.
            val state = synchronized(stateMachine) {
                stateMachine!!.state
            }

            when (state) {
                FetchState.failed -> {
                    // A failed machine is taken out of the map. Its future gets a CANCELED failure
                    // only if transitionTo accepts the move, and a new machine then takes its
                    // place.
                    fetchStateMap.machines.remove(cacheKey)?.let { removedMachine ->
                        val failure = FetchFailure(
                            RequestFailure.CANCELED,
                            "The request was canceled"
                        )
                        if (removedMachine.transitionTo(FetchState.failed)) {
                            Logger.debug("${removedMachine.fetchOptions.networkName} - ${removedMachine.fetchOptions.adType} - setting failure $failure")
                            removedMachine.fetchResultFuture.set(removedMachine.fetchResultFactory.create(failure))
                        }
                    }

                    stateMachine = super.getStateMachine(fetchStateMap, fetchOptions, fetchStartTime)
                }
                FetchState.fetching -> {
                    // A machine that is still fetching is kept, and the slot is requested again so
                    // that a new bid can reach the waiting consumer. If slotLoader is null,
                    // nothing is requested.
                    when(fetchOptions.adType) {
                        Constants.AdType.INTERSTITIAL -> {
                            APSAdapter.slotLoader?.loadAPSInterstitialSlot(fetchOptions.networkInstanceId)
                        }
                        Constants.AdType.BANNER -> {
                            // MREC takes priority over the device check. A tablet asking for MREC
                            // gets 300 by 250; otherwise a tablet gets 728 by 90 and a phone 320
                            // by 50.
                            val (bannerWidth, bannerHeight) = if (fetchOptions.internalBannerOptions?.bannerSize == BannerSize.MREC) MREC_SIZE
                            else if(fetchOptions.isTablet) LEADERBOARD_SIZE else BANNER_SIZE

                            APSAdapter.slotLoader?.loadAPSBannerSlot(fetchOptions.networkInstanceId, bannerWidth, bannerHeight)
                        }
                        Constants.AdType.REWARDED -> {
                            APSAdapter.slotLoader?.loadAPSRewardedSlot(fetchOptions.networkInstanceId)
                        }
                        else -> {}
                    }
                }
                else -> {}
            }


        }

        // Reached when there was no machine for the key; ready, dirty and other states keep their
        // existing machine.
        if (stateMachine == null) {
            stateMachine = super.getStateMachine(fetchStateMap, fetchOptions, fetchStartTime)
        }

        return stateMachine
    }

    override fun getTestModeInfo(): Pair<String, Boolean>? {
        // The first element is empty and only the SDK's test flag is reported.
        return "" to AdRegistration.isTestMode()
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val displayResultFuture = SettableFuture.create<DisplayableFetchResult>()
        val adType = fetchOptions.adType
        val networkInstanceId = fetchOptions.networkInstanceId
        // A fetch with an empty slot UUID fails at once as a configuration error, without touching
        // the loaders or bid maps.
        if (networkInstanceId.isEmpty()) {
            displayResultFuture.set(
                DisplayableFetchResult(FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No slot UUID found."))
            )
            return displayResultFuture
        }

        val slotLoader = APSAdapter.slotLoader
        // Without the static slot loader no bid can arrive, so the fetch fails as INTERNAL.
        if(slotLoader != null) {
            // A bid that already arrived for the slot is handed over at once; otherwise the consumer waits and the slot is loaded
            when (adType) {
                Constants.AdType.INTERSTITIAL -> {
                    val cachedAdFactory = BiddingCachedAdFactory(
                        displayResultFuture,
                        uiThreadExecutorService,
                        contextReference,
                        apsApiWrapper,
                        PricePointDecoder(this)
                    )

                    // Created for every fetch but invoked only when no bid is already waiting.
                    val loadSlot = ApsInterstitialLoadTask(networkInstanceId)
                    // remove both reads and clears the waiting bid, so one bid is consumed by one
                    // fetch; its pair holds the consume arguments.
                    if (APSAdapter.pendingBids.containsKey(networkInstanceId)) {
                        APSAdapter.pendingBids.remove(networkInstanceId)?.let { bid ->
                            cachedAdFactory.consume(bid.first, bid.second)
                        }
                    } else {
                        // The consumer is registered before the load starts, so a bid delivered by
                        // that load finds it.
                        APSAdapter.bidInfoConsumers[networkInstanceId] = cachedAdFactory
                        loadSlot.invoke()
                    }
                }
                Constants.AdType.BANNER -> {
                    // Uses the same size rule as getStateMachine; the two must stay in step or a
                    // reload would ask for a different size.
                    val (bannerWidth, bannerHeight) = if (fetchOptions.internalBannerOptions?.bannerSize == BannerSize.MREC) MREC_SIZE else if(fetchOptions.isTablet) LEADERBOARD_SIZE else BANNER_SIZE
                    // Unlike the other formats, banners also receive the banner size, screenUtils
                    // and the fetch options.
                    val pricePointFetchOperation = ApsPricePointFetch(
                        bannerWidth, bannerHeight,
                        screenUtils, fetchOptions, displayResultFuture,
                        uiThreadExecutorService, contextReference, apsApiWrapper,
                        PricePointDecoder(this)
                    )
                    val loadSlot = ApsBannerLoadTask(networkInstanceId, bannerWidth, bannerHeight)
                    if (APSAdapter.pendingBids.containsKey(networkInstanceId)) {
                        APSAdapter.pendingBids.remove(networkInstanceId)?.let { bid ->
                            pricePointFetchOperation.consume(bid.first, bid.second)
                        }
                    } else {
                        APSAdapter.bidInfoConsumers[networkInstanceId] = pricePointFetchOperation
                        loadSlot.invoke()
                    }
                }
                Constants.AdType.REWARDED -> {
                    val cachedAdFactory = ApsRewardedAdLoader(
                        displayResultFuture,
                        uiThreadExecutorService,
                        contextReference,
                        apsApiWrapper,
                        PricePointDecoder(this)
                    )
                    val loadSlot = ApsRewardedLoadTask(networkInstanceId)
                    if (APSAdapter.pendingBids.containsKey(networkInstanceId)) {
                        APSAdapter.pendingBids.remove(networkInstanceId)?.let { bid ->
                            cachedAdFactory.consume(bid.first, bid.second)
                        }
                    } else {
                        APSAdapter.bidInfoConsumers[networkInstanceId] = cachedAdFactory
                        loadSlot.invoke()
                    }
                }
                else -> {
                    // Any other type fails with its name in upper case, for example "Unsupported
                    // ad format NATIVE".
                    displayResultFuture.set(
                        DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.INTERNAL,
                                "Unsupported ad format ${adType.toString().uppercase()}"
                            )
                        )
                    )
                }
            }
        } else {
            displayResultFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        "bidInfo callback handler missing"
                    )
                )
            )
        }
        return displayResultFuture
    }

    /**
     * Width and height pairs, read by both getStateMachine and performNetworkFetch.
     */
    private companion object {
        val LEADERBOARD_SIZE = 728 to 90
        val BANNER_SIZE = 320 to 50
        val MREC_SIZE = 300 to 250
    }

}
