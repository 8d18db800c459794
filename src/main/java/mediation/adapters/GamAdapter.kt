/*
 * Connects the Google Mobile Ads SDK to the mediation framework as the GAM network: it reports
 * capabilities and requirements, starts the SDK asynchronously, and loads banner, interstitial and
 * rewarded ads. performNetworkFetch validates a request, then hops to the UI thread, where a
 * per-type loader builds a cached ad object and a request through createAdRequestBuilder.
 * Test-device ids live in a companion-level list shared by every instance. onInit,
 * parseTestDeviceIds and setTestMode change that list and raise a pending flag, which the next
 * request build consumes to push the list into the SDK's global configuration.
 */
package mediation.adapters

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.rewarded.RewardedAd
import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

open class GamAdapter : NetworkAdapter() {
    /**
     * Device id for test mode. It is fetched lazily, only once the adapter is initialized, and
     * fetched again while still null or empty.
     */
    private var cachedDeviceId: String? = null
    private val requestHelper = AdRequestHelper
    private val adapterHelper = AdapterUtils
    /**
     * Holds the same three types that getAllAdTypeCapabilities returns.
     */
    protected val supportedAdTypes = EnumSet.of(
        Constants.AdType.INTERSTITIAL,
        Constants.AdType.REWARDED,
        Constants.AdType.BANNER
    )
    /**
     * Stays -1 until setGdprConsent is called. createAdRequestBuilder only acts on the value 0, so
     * any other value adds no consent extra.
     */
    private var gdprConsent = -1

    final override fun getInstanceNameResource(): Int {
        return R.string.fb_ts_network_instance_ad_unit_id
    }

    final override fun getActivities(): List<String> {
        return listOf("com.google.android.gms.ads.AdActivity")
    }

    final override fun isAdapterStartAsync(): Boolean {
        return true
    }

    final override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> {
        return EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.BANNER,
            Constants.AdType.REWARDED
        )
    }

    /**
     * The SDK-class check comes first, so a missing SDK is reported even on an OS that would also
     * fail osCheck. A null result means the adapter is usable.
     */
    final override fun getAdapterDisabledReason(): AdapterDisabledReason? {
        return if (!Utils.classExists("com.google.android.gms.ads.AdActivity")) {
            AdapterDisabledReason.SDK_NOT_INTEGRATED
        } else if (!osCheck.isSupported) {
            AdapterDisabledReason.MINIMUM_OS_REQUIREMENTS_NOT_MET
        } else {
            null
        }
    }

    final override fun getMarketingVersion(): String {
        return MobileAds.getVersion().toString()
    }

    override fun isMRECSupported(): Boolean {
        return true
    }

    final override fun getMinimumSupportedVersion(): String {
        return "21.4.0"
    }

    override fun getNetwork(): Network {
        return Network.GAM
    }

    final override fun getCredentialsInfo(): List<String> {
        // Without an application context no credentials are listed. Otherwise applicationId may
        // still be empty, which gives the line "App ID: " with nothing after it.
        val context = contextReference?.applicationContext
        return if (context != null) {
            listOf("App ID: " + applicationId)
        } else {
            emptyList()
        }
    }

    final override fun isOnBoard(): Boolean {
        // Tests only that this SDK class can be found, which is a different class from the one
        // getAdapterDisabledReason checks.
        return Utils.classExists("com.google.android.gms.ads.VersionInfo")
    }

    override fun getIconResource(): Int {
        return R.drawable.fb_ic_network_gam
    }

    final override fun areCredentialsAvailable(): Boolean {
        return true
    }

    /**
     * Open so subclasses can replace the check. The metadata callback and the verifier are both
     * built for the same adType, and the listed class is the same one getActivities returns.
     */
    open fun createActivityCheck(adType: Constants.AdType): ActivityCheck {
        return ActivityCheck(
            listOf("com.google.android.gms.ads.AdActivity"),
            contextReference,
            StoreMetadataCallback(adType),
            AdTypeVerifier(adType)
        )
    }

    final override fun hasTestMode(): Boolean {
        return true
    }

    final override fun getPermissions(): List<String> {
        return listOf(
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
        )
    }

    override fun getInterceptor(): AbstractInterceptor {
        return GamInterceptor
    }

    /**
     * Reads the manifest meta-data on every access. It returns an empty string when the key is
     * absent or the package lookup throws NameNotFoundException.
     */
    val applicationId: String
        get() {
            var result = ""
            val context = contextReference.applicationContext
            try {
                val info = context.packageManager
                    .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                val key = info.metaData
                    ?.getString("com.google.android.gms.ads.APPLICATION_ID")
                if (key != null) {
                    result = key
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.error("MetaData key not found", e)
            }
            return result
        }

    final override fun setTestMode(testMode: Boolean) {
        // Before initialization the id is never fetched, so deviceId stays null. Enabling test
        // mode then falls to the else branch, which removes nothing because the list holds no
        // nulls.
        if (isInitialized()) {
            if (cachedDeviceId.isNullOrEmpty()) {
                cachedDeviceId = adapterHelper.getDeviceId(
                    contextReference.applicationContext
                )
            }
        }
        val deviceId = cachedDeviceId

        // An empty or missing id is never added. Turning test mode off removes every matching
        // entry, so an id added twice (or also listed by the config) leaves the list too.
        if (testMode && !deviceId.isNullOrEmpty()) {
            testDeviceIds += deviceId
        } else {
            testDeviceIds.removeAll { it == deviceId }
        }

        // Raised in both branches, so the next createAdRequestBuilder call pushes the list to the
        // SDK even when nothing changed.
        testDeviceIdsPending.set(true)
    }


    final override fun getTestModeInfo(): Pair<String?, Boolean> {
        if (isInitialized()) {
            if (cachedDeviceId.isNullOrEmpty()) {
                cachedDeviceId = adapterHelper.getDeviceId(
                    contextReference.applicationContext
                )
            }
        }
        val deviceId = cachedDeviceId
        // contains(null) is false, so before initialization this reports a null id with test mode
        // off. Afterwards it is true whenever the id is in the shared list, whether it was added
        // by setTestMode or from the config.
        val testModeEnabled = testDeviceIds.contains(deviceId)
        return Pair(deviceId, testModeEnabled)
    }

    final override fun muteAdsOnStart(mute: Boolean) {
        // Volume is set to 0 when muted and to 1.0 otherwise, so unmuting also overwrites any app
        // volume set earlier.
        MobileAds.setAppMuted(mute)
        MobileAds.setAppVolume(if (mute) 0.0f else 1.0f)
    }

    @Throws(AdapterException::class)
    final override fun onInit() {
        // The empty default produces no entries in parseTestDeviceIds, so a missing key leaves the
        // list untouched.
        configuration.optValue("test_device_ids", "")?.let {
            parseTestDeviceIds(it)
        }
    }

    final override fun onStart() {
        // Defaults to the string "true", so a missing key disables mediation adapter
        // initialization. toBoolean is true only for "true" in any letter case: "TRUE" disables
        // it, but "yes" or "1" does not.
        val disableMediationAdapterInitialization = configuration
            .optValue("disableMediationAdapterInitialization", "true").toBoolean()
        if (disableMediationAdapterInitialization) {
            MobileAds.disableMediationAdapterInitialization(
                contextReference
                    .applicationContext
            )
        }

        // Initialization finishes asynchronously, matching isAdapterStartAsync. adapterStarted is
        // only set once this callback reaches onSdkInitialized.
        MobileAds.initialize(contextReference.applicationContext) { initializationStatus: InitializationStatus ->
            onSdkInitialized(
                initializationStatus
            )
        }
    }

    /**
     * Only stores the value. It is read each time a later request is built, so a change affects
     * subsequent fetches only.
     */
    final override fun setGdprConsent(consent: Int) {
        Logger.debug(
            String.format(
                Locale.ENGLISH,
                "GAM SDK v%s called with gdprConsent = %s",
                getMarketingVersion(),
                consent
            )
        )
        gdprConsent = consent
    }

    override fun performNetworkFetch(
        fetchOptions: FetchOptions
    ): SettableFuture<DisplayableFetchResult> {
        // Returned at once. Failures detected here complete it synchronously, while the per-type
        // loaders receive it and run later on the UI thread.
        val requestResult = SettableFuture.create<DisplayableFetchResult>()

        val adType = fetchOptions.adType
        if (contextReference.applicationContext == null) {
            requestResult.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        "Something is wrong with FairBid"
                    )
                )
            )
            return requestResult
        }

        val adUnitId = fetchOptions.networkInstanceId
        // An empty instance id means no ad unit is configured. It is reported as a configuration
        // error and no load is attempted.
        if (adUnitId.isEmpty()) {
            requestResult.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "Ad Unit not found."
                    )
                )
            )
            return requestResult
        }

        // Banner, interstitial and rewarded loads are posted to uiThreadExecutorService. Any other
        // ad type completes the future with an UNKNOWN failure right here, on the calling thread.
        when (adType) {
            Constants.AdType.BANNER -> {
                // The foreground activity is captured now, on the calling thread, and passed into
                // the posted loader. If none exists, the fetch fails immediately.
                val activity = contextReference.foregroundActivity
                if (activity != null) {
                    uiThreadExecutorService.execute(
                        Runnable {
                            loadBanner(
                                adUnitId,
                                activity, fetchOptions,
                                requestResult
                            )
                        }
                    )
                } else {
                    requestResult.set(
                        DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.INTERNAL,
                                "There's no activity"
                            )
                        )
                    )
                }
            }

            Constants.AdType.INTERSTITIAL -> uiThreadExecutorService.execute(
                Runnable {
                    loadInterstitial(
                        adUnitId,
                        adType,
                        fetchOptions,
                        requestResult
                    )
                }
            )

            Constants.AdType.REWARDED -> uiThreadExecutorService.execute(
                Runnable {
                    loadRewarded(
                        adUnitId,
                        adType,
                        fetchOptions,
                        requestResult
                    )
                }
            )

            else -> requestResult.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.UNKNOWN,
                        "Unknown ad type - $adType"
                    )
                )
            )
        }
        return requestResult
    }

    private fun loadBanner(
        adUnitId: String,
        activity: Activity,
        fetchOptions: FetchOptions,
        requestResult: SettableFuture<DisplayableFetchResult>
    ) {
        val internalBannerOptions = fetchOptions.internalBannerOptions
        val ad = GAMCachedBannerAd(
            adUnitId,
            activity,
            internalBannerOptions,
            screenUtils,
            uiThreadExecutorService,
            AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()
        )
        if (fetchOptions.pmnAd != null) {
            // Programmatic banners are not supported, the request setup is still applied
            createAdRequestBuilder<AdManagerAdRequest.Builder>(true, fetchOptions)
            val pmnAd = fetchOptions.pmnAd
            Logger.debug("GAMCachedBannerAd - loadPmn() called. PMN = $pmnAd")
            // Reported as NO_FILL rather than as an internal or configuration failure.
            requestResult.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.NO_FILL,
                        "GAMCachedBannerAd - Google Ad Manager does not support programmatic banners."
                    )
                )
            )
        } else {
            // The type argument is inferred from ad.load's parameter. The cached banner receives
            // both the builder and the future.
            ad.load(createAdRequestBuilder(fetchOptions = fetchOptions), requestResult)
        }
    }

    private fun loadInterstitial(
        adUnitId: String,
        adType: Constants.AdType,
        fetchOptions: FetchOptions,
        requestResult: SettableFuture<DisplayableFetchResult>
    ) {
        // Bundles the ad unit, context, UI executor, the activity check for this ad type, the
        // adapter and GamInterceptor into the object that the load callback receives.
        val ad = GAMCachedInterstitialAd(
            adUnitId,
            contextReference,
            uiThreadExecutorService,
            createActivityCheck(adType),
            this,
            GamInterceptor,
            AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()
        )
        if (fetchOptions.pmnAd != null) {
            // Programmatic interstitials are not supported, the request setup is still applied
            createAdRequestBuilder<AdManagerAdRequest.Builder>(true, fetchOptions)
            val pmnAd = fetchOptions.pmnAd
            Logger.debug("GAMCachedInterstitialAd - loadPmn() called. PMN = $pmnAd")
            requestResult.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.NO_FILL,
                        "GAMCachedInterstitialAd - Google Ad Manager does not support programmatic interstitial."
                    )
                )
            )
        } else {
            // The type is given explicitly because nothing else in this expression fixes T.
            val adRequestBuilder = createAdRequestBuilder<AdManagerAdRequest.Builder>(fetchOptions = fetchOptions)
            Logger.debug("GAMCachedInterstitialAd - load() called")
            val loadCallback = GAMInterstitialLoadCallback(ad, requestResult)
            // The SDK load uses the application context, not an activity. The callback holds both
            // the cached ad and the future.
            AdManagerInterstitialAd.load(
                ad.contextReference.applicationContext,
                ad.adUnitId,
                adRequestBuilder.build(),
                loadCallback
            )
        }
    }

    private fun loadRewarded(
        adUnitId: String,
        adType: Constants.AdType,
        fetchOptions: FetchOptions,
        requestResult: SettableFuture<DisplayableFetchResult>
    ) {
        val ad = GAMCachedRewardedAd(
            adUnitId,
            contextReference,
            uiThreadExecutorService,
            createActivityCheck(adType),
            this,
            GamInterceptor,
            AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()
        )
        if (fetchOptions.pmnAd != null) {
            // Programmatic rewarded ads are not supported, the request setup is still applied
            createAdRequestBuilder<AdManagerAdRequest.Builder>(true, fetchOptions)
            val pmnAd = fetchOptions.pmnAd
            Logger.debug("GAMCachedRewardedAd - loadPmn() called. PMN = $pmnAd")
            requestResult.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.NO_FILL,
                        "GAMCachedRewardedAd - Google Ad Manager does not support programmatic rewarded ads."
                    )
                )
            )
        } else {
            // Same flow as the interstitial path, but through the rewarded load API.
            val adRequestBuilder = createAdRequestBuilder<AdManagerAdRequest.Builder>(fetchOptions = fetchOptions)
            Logger.debug("GAMCachedRewardedAd - load() called")
            val loadCallback = GAMRewardedLoadCallback(ad, requestResult)
            RewardedAd.load(
                ad.contextReference.applicationContext,
                ad.adUnitId,
                adRequestBuilder.build(),
                loadCallback
            )
        }
    }

    private fun onSdkInitialized(initializationStatus: InitializationStatus) {
        // The per-adapter statuses are ignored: any completion of initialize marks the adapter
        // started.
        adapterStarted.set(true)
    }

    /**
     * Every call changes SDK-wide state before creating the builder. Even the programmatic paths,
     * which discard the result, therefore update test ids and the child flag.
     */
    protected fun <T : AdRequest.Builder> createAdRequestBuilder(
        shouldUseBiddingLoad: Boolean = false,
        fetchOptions: FetchOptions? = null,
        mediationRequest: MediationRequest? = null
    ): T {
        // Starts from the SDK's current configuration, so ids pushed earlier persist and only the
        // fields set below are overwritten.
        val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
        // The pending flag is consumed atomically, so the list is pushed once per change. Later
        // builds keep the ids already stored in the SDK configuration.
        if (testDeviceIdsPending.compareAndSet(true, false)) {
            testDeviceIdsPending.set(false)
            requestConfiguration.setTestDeviceIds(testDeviceIds)
        }
        val child = isAdvertisingIdDisabled || UserInfo.isChild()
        // 1 tags requests as child-directed, and -1 is the SDK's unspecified value. A disabled
        // advertising id counts as child, so a non-child user with the id disabled still gets 1.
        val tagForChildDirectedTreatment = if (child) 1 else -1
        Logger.debug("GAM/AdMobAdapter - setting COPPA flag with the value of $tagForChildDirectedTreatment")
        requestConfiguration.setTagForChildDirectedTreatment(tagForChildDirectedTreatment)

        MobileAds.setRequestConfiguration(requestConfiguration.build())

        // The request agent string is sent with every request built here.
        val requestBuilder = AdManagerAdRequest.Builder().apply {
            this.setRequestAgent("FyberFairBid_3.41.2")
        }

        val extrasBundle = Bundle()
        extrasBundle.putString("platform_name", "fyber")
        // Only hybrid setups carry the placement request id and the is_hybrid_setup flag.
        if (fetchOptions != null && fetchOptions.isHybridSetup) {
            extrasBundle.putString("placement_req_id", fetchOptions.adRequestId)
            extrasBundle.putBoolean("is_hybrid_setup", true)
        }
        if (shouldUseBiddingLoad) {
            // Only the programmatic load paths pass true.
            extrasBundle.putString("query_info_type", "requester_type_2")
        }
        // fetchOptions takes precedence: mediationRequest is only consulted when fetchOptions is
        // null.
        val activity = contextReference.foregroundActivity
        if (fetchOptions != null) {
            val bannerOptions = fetchOptions.internalBannerOptions
            // Adaptive size extras are added only for non-MREC banners with a foreground activity.
            // An MREC, or a banner with no visible activity, gets no size extras.
            if (bannerOptions != null && fetchOptions.adType === Constants.AdType.BANNER &&
                bannerOptions.bannerSize !== BannerSize.MREC && activity != null
            ) {
                val adaptiveBannerSize: AdSize = adapterHelper.getAdaptiveBannerSize(
                    activity, screenUtils, bannerOptions
                )
                Logger.debug("Requesting an ad with size: $adaptiveBannerSize")
                extrasBundle.putInt("adaptive_banner_w", adaptiveBannerSize.width)
                extrasBundle.putInt("adaptive_banner_h", adaptiveBannerSize.height)
            }
        } else if (mediationRequest != null) {
            val bannerOptions = mediationRequest.internalBannerOptions
            if (bannerOptions != null && mediationRequest.adType === Constants.AdType.BANNER &&
                mediationRequest.internalBannerOptions?.bannerSize !== BannerSize.MREC && activity != null
            ) {
                val adaptiveBannerSize: AdSize = adapterHelper.getAdaptiveBannerSize(
                    activity, screenUtils, bannerOptions
                )
                Logger.debug("Requesting an ad with size: $adaptiveBannerSize")
                extrasBundle.putInt("adaptive_banner_w", adaptiveBannerSize.width)
                extrasBundle.putInt("adaptive_banner_h", adaptiveBannerSize.height)
            }
        }

        // Only an explicit 0 adds npa = 1. Both -1 (never set) and 1 leave it out.
        if (gdprConsent == 0) {
            extrasBundle.putString("npa", "1") // non-personalized ad config
        }

        if (extrasBundle.size() > 0) {
            // Extras are attached under the AdMob adapter class, which is how the SDK associates
            // network extras with a request.
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extrasBundle)
        }
        Logger.debug("GAMAdapter - Google ads extras appended by: $extrasBundle")
        // The builder is an AdManagerAdRequest.Builder, cast to the caller's T.
        return requestBuilder as T
    }

    companion object {
        /**
         * Lives on the companion, so every adapter instance in the process shares this list.
         */
        private val testDeviceIds = ArrayList<String>()
        /**
         * Raised whenever the list may have changed, and cleared by createAdRequestBuilder when it
         * pushes the list.
         */
        private val testDeviceIdsPending = AtomicBoolean(false)
        /**
         * Used by getAdapterDisabledReason, with KITKAT as the minimum API level.
         */
        private val osCheck = MinimumOsCheck(Build.VERSION_CODES.KITKAT)

        fun parseTestDeviceIds(raw: String?) {
            raw?.run {
                // Splits on commas and drops blank entries, without trimming or removing
                // duplicates. For example, "a,, b" adds "a" and " b". The flag is raised only if
                // at least one entry is added.
                split(",").filter { it.isNotBlank() }.forEach {
                    testDeviceIds += it
                    testDeviceIdsPending.set(true)
                }
            }
        }
    }
}
