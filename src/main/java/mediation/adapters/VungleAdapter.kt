/*
 * Connects the Vungle SDK to the mediation framework as a network adapter that also supports
 * programmatic bidding. onInit checks the SDK version and the app ID and registers an activity
 * listener. onStart then starts Vungle asynchronously and, on success, replays consent choices
 * stored while the SDK was not ready. performNetworkFetch returns a future that the per-type
 * cached ad or its load callback completes, with interstitial and rewarded loads run on the UI
 * thread executor. The last Vungle activity, held softly, lets clicks on fullscreen ads schedule
 * ad-transparency screenshots.
 */
package mediation.adapters

import android.app.Activity
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.InitCallback
import com.vungle.warren.Plugin
import com.vungle.warren.Vungle
import com.vungle.warren.VungleApiClient
import com.vungle.warren.VungleSettings
import java.lang.ref.SoftReference
import java.util.EnumSet

class VungleAdapter(
        val apiWrapper: ApiWrapper
) : NetworkAdapter(), ProgrammaticNetworkAdapter {

    /**
     * Set in onInit from the app_id configuration value. onStart and getProgrammaticSessionInfo
     * read it, so calling them before a successful onInit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appId: String
    /**
     * One AdConfig shared by every interstitial load. muteAdsOnStart checks isInitialized because
     * it may run before onInit creates this.
     */
    lateinit var globalConfig: AdConfig
    /**
     * A soft reference, so keeping the last Vungle activity does not stop the GC from reclaiming
     * it. Only onActivityAvailable sets it.
     */
    var currentActivity: SoftReference<Activity>? = null
    /**
     * Null until cpraOptOut is called before init; the init success callback replays any stored
     * value.
     */
    var pendingCpraOptOut: Boolean? = null
    /**
     * -1 means nothing is stored. The init callback always passes this value to setGdprConsent,
     * and -1 matches neither branch there, so it makes no Vungle call.
     */
    var pendingGdprConsent = -1

    constructor() : this(ApiWrapper())

    override fun onInit() {
        try {
            val versionCode = Utils.getValueWithoutInlining("com.vungle.warren.BuildConfig", "VERSION_CODE", "0")
            // Version codes are compared as integers against 60324, which the message gives as
            // 6.3.24. For example, 60323 throws SDK_NOT_FOUND.
            if (Integer.parseInt(versionCode) < 60324) {
                Logger.error("LiftOffMonetizeAdapter - versions 4.x and 5.x not supported, please update to version 6.3.24+")
                throw AdapterException(AdapterErrorCode.SDK_NOT_FOUND, "Vungle version too low.")
            }
        } catch (exception: NumberFormatException) {
            Logger.debug("LiftOffMonetizeAdapter - checkVersionCode error: ${exception.localizedMessage}")
            throw AdapterException(AdapterErrorCode.SDK_NOT_FOUND, "Vungle version doesn't exist!")
        }

        val configuredAppId = getConfiguration().getValue("app_id")
        // A null or empty app_id stops init with NOT_CONFIGURED before any SDK setup.
        if (configuredAppId.isNullOrEmpty()) {
            throw AdapterException(AdapterErrorCode.NOT_CONFIGURED, "Vungle App ID not present.")
        }
        appId = configuredAppId
        globalConfig = AdConfig()

        // Sets Vungle's Android log tags to VERBOSE only when this SDK's own logging is on.
        if (Logger.isEnabled()) {
            System.setProperty("log.tag.Vungle", "VERBOSE")
            System.setProperty("log.tag.VungleDevice", "VERBOSE")
            System.setProperty("log.tag.VungleDebug", "VERBOSE")
        }

        Plugin.addWrapperInfo(VungleApiClient.WrapperFramework.fyber, "3.41.2")
        // Every activity the context reference reports goes to onActivityAvailable, which keeps
        // only Vungle's activities for screenshots.
        contextReference.addActivityListener { reference, activity ->
            onActivityAvailable(this, reference, activity)
        }
    }

    override fun getActivities(): List<String> = VungleConstants.ACTIVITIES

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> {
        return VungleConstants.AD_TYPE_CAPABILITIES
    }

    override fun onStart() {
        val vungleSettings = VungleSettings.Builder().apply {
            // Android ID collection is turned off whenever the advertising ID is disabled for this
            // adapter.
            setAndroidIdOptOut(isAdvertisingIdDisabled)
        }.build()

        val isChild = UserInfo.isChild()
        Logger.debug("VungleAdapter - setting COPPA flag with the value of $isChild")
        // The child flag is passed before Vungle.init is called.
        Vungle.updateUserCoppaStatus(isChild)

        // Init is asynchronous, and isAdapterStartAsync returns true. The adapter reports started
        // or failed only from these callbacks.
        Vungle.init(appId, contextReference.getApplicationContext(), object : InitCallback {
            override fun onSuccess() {
                // Stored consent values are replayed before start is reported and are not cleared
                // afterwards.
                pendingGdprConsent?.also { setGdprConsent(it) }
                pendingCpraOptOut?.also { cpraOptOut(it) }
                reportAdapterStarted()
            }

            override fun onError(throwable: Throwable) {
                reportAdapterFailedToStart(throwable.message, throwable)
            }

            override fun onAutoCacheAdAvailable(placementReferenceId: String) {
                Logger.debug("InitCallback - onAutoCacheAdAvailable (Banner Ad Loaded) playmentRefId = $placementReferenceId")
            }
        }, vungleSettings)
    }

    override fun getCredentialsInfo(): List<String> {
        return listOf(
                "App ID: ${configuration.getValue("app_id")}"
        )
    }

    override fun getNetwork(): Network = Network.VUNGLE

    override fun areCredentialsAvailable(): Boolean {
        return !isConfigEmpty("app_id")
    }

    override fun isOnBoard(): Boolean {
        return Utils.classExists("com.vungle.warren.Vungle")
    }

    override fun getMarketingVersion(): String = VungleConstants.MARKETING_VERSION

    override fun getPermissions(): List<String> = VungleConstants.PERMISSIONS

    override fun muteAdsOnStart(mute: Boolean) {
        if (::globalConfig.isInitialized) {
            globalConfig.setMuted(mute)
        }
    }

    override fun getProgrammaticSessionInfo(
            network: NetworkModel,
            mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo {
        // Bundles the network name, the app ID from onInit and Vungle's current bid tokens for the
        // bid request.
        val bidTokens = Vungle.getAvailableBidTokens(contextReference.getApplicationContext())
        return ProgrammaticSessionInfo(
                network.name,
                appId,
                bidTokens
        )
    }

    override fun setGdprConsent(consent: Int) {
        Logger.debug("LiftOffMonetizeAdapter - setGdprConsent() - $consent")

        if (isInitialized) {
            // 1 opts in and 0 opts out, both with consent message version "1.0.0". Any other
            // value, including -1, is ignored.
            when (consent) {
                1 -> Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0")
                0 -> Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0")
            }
        } else {
            Logger.debug("LiftOffMonetizeAdapter - setGdprConsent() - $marketingName : ($canonicalName) does not support setting the GDPR consent before starting. Keeping it for after start...")
            pendingGdprConsent = consent
        }
    }

    override fun getInstanceNameResource(): Int = R.string.fb_ts_network_instance_placement_reference_id

    override fun cpraOptOut(optedOut: Boolean) {
        Logger.debug("LiftOffMonetizeAdapter - cpraOptOut() - $optedOut")

        val consent = if (optedOut) {
            Vungle.Consent.OPTED_OUT
        } else {
            Vungle.Consent.OPTED_IN
        }

        // Before init only the boolean is stored, so the OPTED_OUT or OPTED_IN mapping is redone
        // when the value is replayed.
        if (isInitialized) {
            Vungle.updateCCPAStatus(consent)
        } else {
            Logger.debug("LiftOffMonetizeAdapter - cpraOptOut() - $marketingName : ($canonicalName) does not support setting the CPRA consent before starting. Keeping it for after start...")
            pendingCpraOptOut = optedOut
        }
    }

    override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<Constants.AdType> = EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.REWARDED,
            Constants.AdType.BANNER
    )

    override fun getInterceptor(): AbstractInterceptor = VungleInterceptor


    override fun getIconResource(): Int = R.drawable.fb_ic_network_liftoff_monetize

    override fun programmaticFetchConstraintsWhileShowing(): FetchConstraintsWhileOnScreen =
            FetchConstraintsWhileOnScreen.BANNER_INSTANCE

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {

        // Every path returns this future. Early failures set it at once; otherwise the ad's load
        // callbacks complete it later.
        val settableFuture = SettableFuture.create<DisplayableFetchResult>()

        val adType = fetchOptions.adType
        val instanceId = fetchOptions.networkInstanceId

        // A missing or empty placement ID fails with CONFIGURATION_ERROR without contacting
        // Vungle.
        if (instanceId.isNullOrEmpty()) {
            settableFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")))
            return settableFuture
        }

        // If contextReference is null, the !! throws instead of completing the future.
        val contextRef = contextReference!!
        // A missing application context also fails with CONFIGURATION_ERROR.
        if (contextRef.getApplicationContext() == null) {
            settableFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity")))
            return settableFuture
        }

        when (adType) {
            Constants.AdType.BANNER -> {
                // Tablets get the leaderboard size and phones the standard banner.
                val adSize = with(screenUtils) {
                    if (isTablet) {
                        AdConfig.AdSize.BANNER_LEADERBOARD
                    } else {
                        AdConfig.AdSize.BANNER
                    }
                }

                // A programmatic ad (pmnAd) loads from its markup through loadPmn; otherwise a
                // plain load runs. Either call starts on the calling thread, and the banner also
                // receives the UI executor.
                VungleCachedBannerAd(
                        instanceId,
                        BannerAdConfig(adSize),
                        uiThreadExecutorService,
                        AdDisplay.newBuilder().build()
                ).also { bannerAd ->
                    fetchOptions.pmnAd?.also {
                        bannerAd.loadPmn(it, settableFuture)
                    } ?: bannerAd.load(settableFuture)
                }
            }
            Constants.AdType.INTERSTITIAL -> {
                VungleCachedInterstitial(
                        instanceId,
                        globalConfig,
                        VungleInterceptor,
                        AdDisplay.newBuilder().build()
                ).also {
                    // The load is posted to the UI thread executor, so the future is usually still
                    // pending when this method returns.
                    uiThreadExecutorService.submit(Runnable {
                        loadCachedInterstitial(fetchOptions, this, it, settableFuture)
                    })
                }
            }
            Constants.AdType.REWARDED -> {
                VungleCachedRewardedVideoAd(
                        instanceId,
                        globalConfig,
                        VungleInterceptor,
                        AdDisplay.newBuilder().build()
                ).also {
                    uiThreadExecutorService.submit(Runnable {
                        loadCachedRewarded(fetchOptions, this, it, settableFuture)
                    })
                }
            }
            else -> {
                // Any other ad type fails with UNKNOWN and names the type.
                settableFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.UNKNOWN, "Unknown ad type - $adType")))
            }
        }

        return settableFuture
    }

    private fun onActivityAvailable(
            adapter: VungleAdapter, contextReference: ContextReference, activity: Activity?
    ) {
        // Matches localClassName against VungleConstants.ACTIVITIES. A null activity or any other
        // activity leaves currentActivity unchanged.
        if (activity != null && VungleConstants.ACTIVITIES.contains(activity.localClassName)) {
            Logger.warn("NetworkAdapter [Snoopy] - setting most current activity: $activity")
            adapter.currentActivity = SoftReference(activity)
        }
    }

    override fun fullscreenAdClickedAction(adType: Constants.AdType, placementShow: PlacementShow) {
        val activity = currentActivity?.get()
        val adTransparencyScreenshots = adTransparencyConfiguration.screenshots
        val adTransparencyConfig = adTransparencyConfiguration.screenshots.getConfig(Network.VUNGLE, adType)
        val configs = adTransparencyConfiguration.screenshots.configs

        // A screenshot is scheduled only when screenshots are enabled for Vungle and this ad type,
        // a Vungle activity is still reachable, and the request is not from the test suite.
        if (!adTransparencyConfig.enabled) {
            return
        } else {
            if (activity != null && !placementShow.fillContext.mediationRequest.isTestSuiteRequest) {
                val imageFormat = adTransparencyScreenshots.imageFormat
                val maxWidth = adTransparencyScreenshots.maxWidth

                // Picks the height limit for the ad type. The smaller of maxWidth and that height
                // is passed as the size bound: for example, width 720 and height 480 give 480.
                val maxHeight = when (adType) {
                    Constants.AdType.INTERSTITIAL -> configs.interstitial
                    Constants.AdType.REWARDED -> configs.rewarded
                    Constants.AdType.BANNER -> configs.banner
                    else -> throw IllegalArgumentException("The ad type should be concrete here.")
                }.maxHeight

                adImageReporter.scheduleActivityScreenshot(activity,
                        this,
                        adType,
                        imageFormat,
                        adTransparencyScreenshots.quality,
                        minOf(maxWidth, maxHeight),
                        placementShow,
                        adTransparencyConfig.delay
                )
            } else {
                Logger.warn("LiftOffMonetizeAdapter [Snoopy] - unable to take a pic, at least one of these is null: activity = $activity; placementShow = $placementShow")
            }
        }
    }

    private fun loadCachedInterstitial(
            fetchOptions: FetchOptions,
            adapter: VungleAdapter,
            cachedInterstitialAd: VungleCachedInterstitial,
            future: SettableFuture<DisplayableFetchResult>
    ) {
        // With a programmatic ad, its markup is stored as the bid token and loaded with the shared
        // config. Without one, the placement loads by ID alone. Either way
        // InterstitialLoadCallback completes the future.
        fetchOptions.pmnAd?.also {
            Logger.debug("VungleCachedInterstitialAd - loadPmn() called. PMN = $it")
            cachedInterstitialAd.bidToken = it.markup
            Vungle.loadAd(cachedInterstitialAd.instanceId, cachedInterstitialAd.bidToken, cachedInterstitialAd.globalConfig, InterstitialLoadCallback(cachedInterstitialAd, future))
        } ?: run {
            Logger.debug("VungleCachedInterstitialAd - load() called")
            Vungle.loadAd(cachedInterstitialAd.instanceId, InterstitialLoadCallback(cachedInterstitialAd, future))
        }
    }

    private fun loadCachedRewarded(
            fetchOptions: FetchOptions,
            adapter: VungleAdapter,
            cachedRewardedVideoAd: VungleCachedRewardedVideoAd,
            future: SettableFuture<DisplayableFetchResult>
    ) {
        // Same flow as loadCachedInterstitial, but it uses the rewarded ad's adConfig and
        // RewardedLoadCallback.
        fetchOptions.pmnAd?.also {
            Logger.debug("VungleCachedRewardedVideoAd - loadPmn() called. PMN = $it")
            cachedRewardedVideoAd.bidToken = it.markup
            Vungle.loadAd(cachedRewardedVideoAd.instanceId, cachedRewardedVideoAd.bidToken, cachedRewardedVideoAd.adConfig, RewardedLoadCallback(cachedRewardedVideoAd, future))
        } ?: run {
            Logger.debug("VungleCachedRewardedVideoAd - load() called")
            Vungle.loadAd(cachedRewardedVideoAd.instanceId, RewardedLoadCallback(cachedRewardedVideoAd, future))
        }
    }

    /**
     * This is the version reported; onInit itself only rejects version codes below 60324.
     */
    override fun getMinimumSupportedVersion(): String = "6.12.1"

    /**
     * True because start completes through Vungle's InitCallback after onStart returns.
     */
    override fun isAdapterStartAsync(): Boolean = true

}
