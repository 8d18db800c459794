/*
 * Connects the Unity Ads SDK to the mediation layer as a NetworkAdapter. onInit reads the
 * test-mode setting and checks device support and the game_id. onStart then commits mediation and
 * privacy metadata and initializes the SDK, and the SDK's listener completes the shared
 * adapterStarted future. performNetworkFetch builds a cached ad object for each ad type and
 * returns a SettableFuture that the load listener or the banner's load fills. Test mode is kept as
 * two flags: testModeOnInit, which initialization reads, and testMode, the value last requested;
 * setTestMode and getTestModeInfo compare them.
 */
package mediation.adapters

import android.Manifest
import android.os.Build

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MediationMetaData
import com.unity3d.ads.metadata.MetaData

import java.util.EnumSet

class UnityAdsAdapter(
    val apiWrapper: UnityAdsApiWrapper
) : NetworkAdapter() {

    constructor() : this(UnityAdsApiWrapper())

    /**
     * Value passed to UnityAds.initialize in onStart. setTestMode changes it only before a
     * successful start, so it records what the running SDK was started with.
     */
    var testModeOnInit: Boolean = false
    /**
     * The value last requested, by onInit or setTestMode. When it differs from testModeOnInit, a
     * restart is needed for it to take effect.
     */
    @JvmField var testMode: Boolean = false

    override fun areCredentialsAvailable(): Boolean {
        // Credentials count as present when the configured game_id is not empty; onInit makes the
        // stricter null-or-empty check, which throws.
        return !isConfigEmpty("game_id")
    }

    override fun cpraOptOut(enabled: Boolean) {
        super.cpraOptOut(enabled)
        // Unity stores consent, so an opt-out (enabled = true) is written as privacy.consent =
        // false, and the reverse. Without an application context nothing is written and only a
        // warning is logged.
        contextReference.applicationContext?.also {
            MetaData(it).apply {
                set("privacy.consent", !enabled)
                commit()
            }
        } ?: Logger.warn("There was no `context`, not setting cpraOptOut = $enabled")
    }

    override fun getActivities(): List<String> =
        listOf(
            "com.unity3d.services.ads.adunit.AdUnitActivity",
            "com.unity3d.services.ads.adunit.AdUnitTransparentActivity",
            "com.unity3d.services.ads.adunit.AdUnitTransparentSoftwareActivity",
            "com.unity3d.services.ads.adunit.AdUnitSoftwareActivity"
        )

    override fun getAdapterDisabledReason(): AdapterDisabledReason? {
        // Checks run in order, so a missing Unity Ads class wins over the OS check; null means the
        // adapter may run, and isOnBoard relies on that null.
        return when {
            !Utils.classExists("com.unity3d.ads.UnityAds") -> {
                Logger.debug(Logger.format(
                    "UnityAdsAdapter - %s not 'on board': class %s not found in the class path. "
                        + "Make sure you've declared the Unity Ads dependency correctly.",
                    marketingName,
                    "com.unity3d.ads.UnityAds"
                ))
                AdapterDisabledReason.SDK_NOT_INTEGRATED
            }
            // Devices below KitKat are rejected even when the SDK is present.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ->
                AdapterDisabledReason.MINIMUM_OS_REQUIREMENTS_NOT_MET
            else -> null
        }
    }

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> =
        EnumSet.of(AdType.INTERSTITIAL, AdType.REWARDED, AdType.BANNER)

    override fun getCredentialsInfo(): List<String> {
        val gameId = getConfiguration().getValue("game_id")
        return listOf("Game ID: $gameId")
    }

    override fun getIconResource(): Int = R.drawable.fb_ic_network_unityads

    override fun getInstanceNameResource(): Int = R.string.fb_ts_network_instance_placement_id

    override fun getInterceptor(): AbstractInterceptor = UnityAdsInterceptor

    /**
     * The marketing version is read at runtime from the integrated Unity Ads SDK.
     */
    override fun getMarketingVersion(): String = UnityAds.getVersion()

    override fun getNetwork(): Network = Network.UNITYADS

    override fun getPermissions(): List<String> =
        listOf(
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
        )

    override fun getTestModeInfo(): Pair<String, Boolean> {
        // Example: the adapter starts with testModeOnInit = false, then setTestMode(true) runs
        // after start and leaves testMode = true. The text then reads "In order to enable test
        // mode, the app must be restarted." and the pair is (that text, true). When both flags
        // match, the text is empty.
        val needsRestart = testMode != testModeOnInit
        val testModeInfo = when {
            needsRestart -> {
                StringBuilder("In order to ").run {
                    append(if (testMode) "enable" else "disable")
                    append(" test mode, the app must be restarted.")
                    toString()
                }
            }
            else -> ""
        }

        return testModeInfo to testMode
    }

    override fun hasTestMode(): Boolean = true

    /**
     * onStart returns before the SDK reports back; completion arrives later through adapterStarted
     * in the initialization listener.
     */
    override fun isAdapterStartAsync(): Boolean = true

    override fun isOnBoard(): Boolean  = adapterDisabledReason == null

    @Throws(AdapterException::class)
    override fun onInit() {
        // Test mode is on if the stored preference is true or the configuration's test_mode string
        // parses as true. toBoolean ignores case, so "TRUE" enables it, while any other text such
        // as "yes" does not.
        val testModePref =
            adapterStore.sharedPreferences.getBoolean("test_mode_enabled", false) ||
                getConfiguration()
                    .optValue("test_mode", "false")
                    .toBoolean()

        // Both flags start equal, so getTestModeInfo reports no restart until setTestMode changes
        // testMode after start.
        testModeOnInit = testModePref
        testMode = testModePref

        // The flags are assigned before this check, so they hold even when initialization throws
        // here.
        if (!UnityAds.isSupported()) {
            throw AdapterException(AdapterErrorCode.SDK_NOT_FOUND, "UnityAds is not supported on this device")
        }

        // A missing game_id and an empty one end in the same NOT_CONFIGURED exception: the apply
        // block handles empty and the elvis branch handles null.
        getConfiguration().getValue("game_id")?.apply {
            if (isEmpty()) {
                throw AdapterException(AdapterErrorCode.NOT_CONFIGURED, "UnityAds Game ID not found")
            }
        } ?: throw AdapterException(AdapterErrorCode.NOT_CONFIGURED, "UnityAds Game ID not found")
    }

    /**
     * Muting is not forwarded to Unity Ads; the call does nothing.
     */
    override fun muteAdsOnStart(muteAds: Boolean) = Unit

    override fun onStart() {
        // Without an application context the SDK is not initialized, and adapterStarted fails with
        // a Throwable instead.
        contextReference.applicationContext?.run {
            // Metadata is committed before UnityAds.initialize runs, so the SDK has the mediation
            // name and the non-behavioral flag at startup.
            MediationMetaData(this).apply {
                setName("FairBid")
                setVersion("3.41.2")
                // Either condition alone sets the flag: advertising ID use is disabled, or the
                // user is flagged as a child.
                val isChild = isAdvertisingIdDisabled || UserInfo.isChild()
                Logger.debug("UnityAdsAdapter - setting COPPA flag with the value of $isChild")
                set("user.nonbehavioral", isChild)
                commit()
            }

            val gameId = getConfiguration().getValue("game_id")
            // testModeOnInit, not testMode, is passed here, which is why a later change to
            // testMode needs a restart. The listener completes adapterStarted, which setTestMode
            // reads to decide whether a new value can still reach initialization.
            UnityAds.initialize(this, gameId, testModeOnInit, object : IUnityAdsInitializationListener {
                override fun onInitializationComplete() {
                    Logger.debug("UnityAdsAdapter - init complete")
                    adapterStarted.set(true)
                }

                override fun onInitializationFailed(
                    error: UnityAds.UnityAdsInitializationError,
                    message: String
                ) {
                    Logger.error("UnityAdsAdapter - init failed: $error :: $message")

                    // The failure reaches the future as an AdapterException with code INTERNAL,
                    // carrying the SDK's error and message.
                    adapterStarted.setException(
                        AdapterException(
                            AdapterErrorCode.INTERNAL,
                            "UnityAds initialization failed: $error → $message"
                        )
                    )

                    adapterStarted.set(false)
                }
            })
            // Unity debug logging follows whether this library's Logger is enabled.
            UnityAds.setDebugMode(Logger.isEnabled())
        } ?: adapterStarted.setException(Throwable("There's no app context to start the adapter"))
    }

    /**
     * Returns the future at once. It is set synchronously for an empty instance ID, programmatic
     * (PMN) requests and the UNKNOWN type, and later by UnityLoadListener or the banner's load for
     * real loads.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val adType = fetchOptions.adType
        val networkInstanceId = fetchOptions.networkInstanceId
        val fetchResult = SettableFuture.create<DisplayableFetchResult>()

        // An empty instance ID fails with CONFIGURATION_ERROR before any ad object is created.
        if (networkInstanceId.isEmpty()) {
            fetchResult.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "No placement found."
                    )
                )
            )
        } else {
            when (adType) {
                AdType.INTERSTITIAL -> {
                    UnityAdsInterstitialCachedAd(
                        contextReference = contextReference,
                        placementId = networkInstanceId,
                        metadataProvider = UnityAdsInterceptor,
                        adDisplay = AdDisplay.newBuilder().build()
                    ).apply {
                        // A non-null pmnAd marks a programmatic request, which is answered with
                        // NO_FILL; the cached ad object is still built but never loaded.
                        fetchOptions.pmnAd?.let {
                            Logger.debug("UnityAdsInterstitialCachedAd - loadPmn() called. PMN = $it")
                            fetchResult.set(
                                DisplayableFetchResult(
                                    FetchFailure(
                                        RequestFailure.NO_FILL,
                                        "Unity Ads does not support programmatic ${fetchOptions.adTypeName()} yet."
                                    )
                                )
                            )
                        } ?: run {
                            Logger.debug("UnityAdsInterstitialCachedAd - load() called")
                            // The listener receives both the future and this cached ad object.
                            UnityAds.load(
                                instanceId,
                                UnityLoadListener(
                                    fetchResult,
                                    this
                                )
                            )
                        }
                    }
                }

                // Rewarded uses the same split between PMN and a normal load as interstitial, with
                // the same listener type.
                AdType.REWARDED -> {
                    UnityRewardedCachedAd(
                        contextReference = contextReference,
                        instanceId = networkInstanceId,
                        unityAdsInterceptor = UnityAdsInterceptor,
                        adDisplay = AdDisplay.newBuilder().build()
                    ).apply {
                        fetchOptions.pmnAd?.let {
                            Logger.debug("UnityAdsRewardedCachedAd - loadPmn() called. PMN = $it")
                            fetchResult.set(
                                DisplayableFetchResult(
                                    FetchFailure(
                                        RequestFailure.NO_FILL,
                                        "Unity Ads does not support programmatic ${fetchOptions.adTypeName()} yet."
                                    )
                                )
                            )
                        } ?: run {
                            Logger.debug("UnityAdsRewardedCachedAd - load() called")
                            UnityAds.load(
                                instanceId,
                                UnityLoadListener(
                                    fetchResult,
                                    this
                                )
                            )
                        }
                    }
                }

                // Banners load through the cached ad's own load, which takes the future directly
                // instead of passing a listener to UnityAds.load.
                AdType.BANNER -> {
                    UnityBannerCachedAd(
                        instanceId = networkInstanceId,
                        screenUtils = screenUtils,
                        contextReference = contextReference,
                        uiExecutorService = uiThreadExecutorService,
                        adDisplay = AdDisplay.newBuilder().build()
                    ).apply {
                        fetchOptions.pmnAd?.let {
                            Logger.debug("UnityAdsBannerCachedAd - loadPmn() called. PMN = $it")
                            fetchResult.set(
                                DisplayableFetchResult(
                                    FetchFailure(
                                        RequestFailure.NO_FILL,
                                        "Unity Ads does not support programmatic banners yet."
                                    )
                                )
                            )
                        } ?: run {
                            load(fetchResult)
                        }
                    }
                }

                // The UNKNOWN type fails at once with INTERNAL.
                AdType.UNKNOWN ->
                    fetchResult.set(
                        DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.INTERNAL,
                                "Unknown ad format"
                            )
                        )
                    )

                else -> Unit
            }
        }

        return fetchResult
    }

    /**
     * Only 0 and 1 map to gdpr.consent false and true. Any other value, for example -1, sets
     * nothing, though commit still runs.
     */
    override fun setGdprConsent(gdprConsent: Int) {
        MetaData(contextReference.applicationContext).apply {
            when(gdprConsent) {
                0 -> set("gdpr.consent", false)
                1 -> set("gdpr.consent", true)
                else -> Unit
            }
            commit()
        }
    }

    override fun setTestMode(enabled: Boolean) {
        testMode = enabled
        // Until the adapter has started successfully, the new value is still used for initialization
        val shouldStoreTestModeToApply = !adapterStarted.getOrDefault(false)
        // Example: setTestMode(true) before start updates both flags, so initialization uses it.
        // After a successful start only testMode changes, and getTestModeInfo then asks for a
        // restart.
        if (shouldStoreTestModeToApply) {
            testModeOnInit = enabled
        }
    }

    override fun getMinimumSupportedVersion(): String = "4.3.0"
}
