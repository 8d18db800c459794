/*
 * Mediation adapter that checks InMobi configuration, starts the InMobi SDK with GDPR consent and
 * an age-restriction flag, and fetches interstitial, rewarded and banner ads. performNetworkFetch
 * turns the instance id into a placement number and passes the work to the UI thread executor.
 * There a companion loader builds a cached-ad wrapper, stores it by placement id in the map for
 * its type, and either loads the programmatic ad in fetchOptions.pmnAd or creates the InMobi ad
 * object itself. The extras map, where cpraOptOut writes do_not_sell, is passed to every wrapper.
 * onInit must succeed before onStart or getProgrammaticSessionInfo runs, because both read the
 * accountId it sets.
 */
package mediation.adapters

import android.Manifest
import android.widget.FrameLayout
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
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
import com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import org.json.JSONException
import org.json.JSONObject
import java.util.EnumSet

class InMobiAdapter : NetworkAdapter(), ProgrammaticNetworkAdapter {

    /**
     * Cached ads keyed by placement id. A new fetch for the same placement replaces the earlier
     * entry, and the loaders write these maps from the UI thread executor.
     */
    private val rewardedAds = mutableMapOf<Long, InMobiCachedRewardedAd>()
    private val interstitialAds = mutableMapOf<Long, InMobiCachedInterstitialAd>()
    private val bannerAds = mutableMapOf<Long, InMobiCachedBannerAd>()

    /**
     * Passed to the constructor of each cached ad the loaders create; cpraOptOut writes the
     * do_not_sell entry here.
     */
    private val extras = mutableMapOf<String, String>()

    /**
     * Last consent value set. It is -1 until setGdprConsent is called, and only 0 or 1 put a
     * consent key into the JSON sent to InMobi.
     */
    private var gdprConsent = -1

    /**
     * Set by onInit from the account_id config. Reading it before onInit has succeeded throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var accountId: String

    companion object {
        private val PERMISSIONS = listOf(
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
        )

        /**
         * Runs on the UI thread executor. The wrapper is put in interstitialAds before any load,
         * so it stays in the map even if the load later fails. With a pmnAd, the wrapper's loadPmn
         * completes fetchFuture. Otherwise an InMobiInterstitial is built with a listener created
         * around fetchFuture.
         */
        private fun loadInterstitial(
            placementId: Long,
            adapter: InMobiAdapter,
            fetchOptions: FetchOptions,
            fetchFuture: SettableFuture<DisplayableFetchResult>
        ) {
            val contextReference = adapter.contextReference
            val extras = adapter.extras
            val uiThreadExecutorService = adapter.uiThreadExecutorService

            val adDisplay = AdDisplay.newBuilder()
                .supportsBillableImpressionCallback(true)
                .build()

            val inMobiCachedInterstitialAd = InMobiCachedInterstitialAd(
                placementId,
                contextReference,
                extras,
                uiThreadExecutorService,
                adDisplay)

            adapter.interstitialAds[placementId] = inMobiCachedInterstitialAd

            val pmnAd = fetchOptions.pmnAd
            if (pmnAd != null) {
                inMobiCachedInterstitialAd.loadPmn(pmnAd, fetchFuture)
            } else {
                Logger.debug("${inMobiCachedInterstitialAd.tag} - load() called")

                val inMobiCachedInterstitialListener =
                    InMobiCachedInterstitialListener(inMobiCachedInterstitialAd, fetchFuture)

                inMobiCachedInterstitialAd.listener = inMobiCachedInterstitialListener

                val context = inMobiCachedInterstitialAd.contextReference.applicationContext
                if (context != null) {
                    val ad = InMobiInterstitial(
                        context,
                        inMobiCachedInterstitialAd.placementId,
                        inMobiCachedInterstitialAd.listener
                    )
                    // Extras for this ad come from InMobiDefaults and the wrapper's cpraExtra. The
                    // adapter's extras map is not added here directly.
                    val extrasMap = InMobiDefaults.extras + inMobiCachedInterstitialAd.cpraExtra
                    ad.setExtras(extrasMap)
                    // Set before load() so load callbacks go to the wrapper's listener.
                    ad.setListener(inMobiCachedInterstitialAd.listener)
                    ad.load()
                    // Stored only after load() has been started. The no-context branch leaves it
                    // unset.
                    inMobiCachedInterstitialAd.interstitial = ad
                } else {
                    // Without an application context, nothing is loaded and the fetch fails at
                    // once with CONFIGURATION_ERROR.
                    val fetchResult = FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Context")
                    fetchFuture.set(DisplayableFetchResult(fetchResult))
                }
            }
        }

        /**
         * Same flow as loadInterstitial, but the wrapper goes into rewardedAds and a rewarded
         * listener completes fetchFuture.
         */
        private fun loadRewarded(
            placementId: Long,
            adapter: InMobiAdapter,
            fetchOptions: FetchOptions,
            fetchFuture: SettableFuture<DisplayableFetchResult>
        ) {
            val contextReference = adapter.contextReference
            val extras = adapter.extras
            val uiThreadExecutorService = adapter.uiThreadExecutorService

            val adDisplay = AdDisplay.newBuilder()
                .supportsBillableImpressionCallback(true)
                .build()

            val inMobiCachedRewardedAd = InMobiCachedRewardedAd(
                placementId, contextReference,
                extras,
                uiThreadExecutorService, adDisplay
            )

            adapter.rewardedAds[placementId] = inMobiCachedRewardedAd

            val pmnAd = fetchOptions.pmnAd
            if (pmnAd != null) {
                inMobiCachedRewardedAd.loadPmn(pmnAd, fetchFuture)
            } else {
                Logger.debug("${inMobiCachedRewardedAd.tag} - load() called")

                val inMobiCachedRewardedListener =
                    InMobiCachedRewardedListener(inMobiCachedRewardedAd, fetchFuture)

                inMobiCachedRewardedAd.listener = inMobiCachedRewardedListener

                val applicationContext = inMobiCachedRewardedAd.contextReference.applicationContext
                if (applicationContext != null) {
                    // Rewarded placements are also loaded through InMobiInterstitial; only the
                    // wrapper and listener types differ.
                    val ad = InMobiInterstitial(
                        applicationContext, inMobiCachedRewardedAd.placementId,
                        inMobiCachedRewardedAd.listener
                    )

                    val extrasMap = InMobiDefaults.extras + inMobiCachedRewardedAd.cpraExtra
                    ad.setExtras(extrasMap)
                    ad.setListener(inMobiCachedRewardedAd.listener)
                    ad.load()

                    inMobiCachedRewardedAd.interstitial = ad
                } else {
                    val fetchResult = FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Context")
                    fetchFuture.set(DisplayableFetchResult(fetchResult))
                }
            }
        }

        /**
         * The banner wrapper holds its own fetchFuture instead of the caller's. Both the pmn path
         * and the direct path produce a future, and that future is then joined to the caller's
         * fetchFuture at the end.
         */
        private fun loadBanner(
            placementId: Long,
            adapter: InMobiAdapter,
            fetchOptions: FetchOptions,
            fetchFuture: SettableFuture<DisplayableFetchResult>
        ) {
            val contextReference = adapter.contextReference
            val screenUtils = adapter.screenUtils
            val extras = adapter.extras

            val adDisplay = AdDisplay.newBuilder()
                .supportsBillableImpressionCallback(true)
                .build()

            val cachedBannerAd = InMobiCachedBannerAd(
                placementId,
                contextReference,
                screenUtils,
                extras,
                adDisplay
            )

            adapter.bannerAds[placementId] = cachedBannerAd

            val pmnAd = fetchOptions.pmnAd
            // The run block runs when pmnAd is null, and also if loadPmn itself returns null.
            val finalFetch = pmnAd?.let {
                // The banner size may be null when no internal banner options were given; it is
                // passed on unchanged.
                cachedBannerAd.loadPmn(pmnAd, fetchOptions.internalBannerOptions?.bannerSize)
            } ?: run {
                Logger.debug("InMobiCachedBannerAd - load() called")

                val inMobiCachedBannerListener =
                    InMobiCachedBannerListener(cachedBannerAd, cachedBannerAd.fetchFuture)

                // The listener completes the wrapper's own fetchFuture, not the caller's.
                cachedBannerAd.adListener = inMobiCachedBannerListener

                val applicationContext = cachedBannerAd.contextReference.applicationContext
                if (applicationContext != null) {
                    // The InMobiBanner is placed inside this FrameLayout, which is kept on the
                    // wrapper as bannerFrame.
                    val frameLayout = FrameLayout(applicationContext)
                    cachedBannerAd.bannerFrame = frameLayout

                    val screenUtils = cachedBannerAd.screenUtils
                    val internalBannerOptions = fetchOptions.internalBannerOptions
                    // An MREC is 300x250 dp. Any other or null size is 728x90 dp on tablets and
                    // 320x50 dp otherwise. For example, a phone with a null bannerSize gets
                    // dpToPx(320) by dpToPx(50) pixels.
                    val sizeParams =
                        when (internalBannerOptions?.bannerSize) {
                            BannerSize.MREC -> FrameLayout.LayoutParams(
                                screenUtils.dpToPx(300), screenUtils.dpToPx(
                                    250
                                )
                            )
                            else ->
                                if (screenUtils.isTablet()) {
                                    // leaderboard
                                    FrameLayout.LayoutParams(
                                        screenUtils.dpToPx(728), screenUtils.dpToPx(
                                            90
                                        )
                                    )
                                } else {
                                    // banner
                                    FrameLayout.LayoutParams(
                                        screenUtils.dpToPx(320),
                                        screenUtils.dpToPx(50)
                                    )
                                }
                        }

                    val banner = InMobiBanner(applicationContext, cachedBannerAd.placementId)

                    cachedBannerAd.bannerFrame.addView(banner, sizeParams)

                    // This local extras shadows the adapter map. cpraExtra entries win over
                    // InMobiDefaults.extras on equal keys.
                    val extras = InMobiDefaults.extras + cachedBannerAd.cpraExtra

                    banner.setExtras(extras)
                    // With auto refresh off, the SDK does not replace the loaded ad by itself.
                    banner.setEnableAutoRefresh(false)
                    banner.setListener(cachedBannerAd.adListener)
                    // Stored before load() so the wrapper already holds the banner when load
                    // callbacks arrive.
                    cachedBannerAd.banner = banner
                    banner.load(applicationContext)
                } else {
                    val fetchResult = FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Context")
                    cachedBannerAd.fetchFuture.set(
                        DisplayableFetchResult(fetchResult)
                    )
                }
                // Used as the value of run, so finalFetch is the wrapper's future on both the
                // loaded and the no-context paths.
                cachedBannerAd.fetchFuture
            }

            // Joins finalFetch to the caller's fetchFuture on the adapter's executorService, so
            // the caller sees the same outcome on either path.
            FutureUtils.propagate(
                finalFetch,
                fetchFuture,
                adapter.executorService
            )
        }
    }

    override fun areCredentialsAvailable(): Boolean {
        // Credentials count as present whenever account_id is not empty, but onInit also rejects
        // blank values.
        return !isConfigEmpty("account_id")
    }

    override fun cpraOptOut(cpraOptOut: Boolean) {
        // Calls super first, then writes the flag into extras, the map that is passed to each
        // cached ad the loaders create.
        super.cpraOptOut(cpraOptOut)

        // Passed to InMobi as an extra: "1" when opted out, "0" otherwise
        extras["do_not_sell"] = if (cpraOptOut) "1" else "0"
    }

    override fun fetchConstraintsWhileShowing(): FetchConstraintsWhileOnScreen {
        return FetchConstraintsWhileOnScreen.INSTANCE
    }

    override fun getActivities(): List<String> = listOf("com.inmobi.ads.rendering.InMobiAdActivity")

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> {
        return EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.BANNER,
            Constants.AdType.REWARDED
        )
    }

    /**
     * These are the same three types as getAllAdTypeCapabilities. EnumSet iterates in enum
     * declaration order, so the order listed here has no effect.
     */
    override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<Constants.AdType> {
        return EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.REWARDED,
            Constants.AdType.BANNER
        )
    }

    override fun getCredentialsInfo(): List<String> {
        // If getValue returns null, the Kotlin template prints "Account ID: null".
        return listOf("Account ID: ${configuration.getValue("account_id")}")
    }

    override fun getIconResource(): Int {
        return R.drawable.fb_ic_network_inmobi
    }

    override fun getInstanceNameResource(): Int {
        return R.string.fb_ts_network_instance_placement_id
    }

    override fun getMarketingVersion() = InMobiSdk.getVersion()

    override fun getMinimumSupportedVersion() = "10.0.5"

    override fun getNetwork() = Network.INMOBI

    override fun getPermissions() = PERMISSIONS

    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo {
        // Needs accountId from onInit. The token is read from InMobiSdk.getToken() each time this
        // method is called.
        return ProgrammaticSessionInfo(
            "Inmobi_PMN",
            accountId,
            InMobiSdk.getToken()
        )
    }

    /**
     * A true value marks onStart as asynchronous start work; InMobiSdk.init's listener reports the
     * start when the SDK has initialised.
     */
    override fun isAdapterStartAsync(): Boolean {
        return true
    }

    /**
     * The adapter counts as on board only when the InMobi SDK class can be found on the classpath.
     */
    override fun isOnBoard() = Utils.classExists("com.inmobi.sdk.InMobiSdk")

    override fun isMRECSupported() = true

    @Throws(AdapterException::class)
    override fun onInit() {
        val value: String? = configuration.getValue("account_id")

        // A null or blank account_id stops init with NOT_CONFIGURED, so accountId is only ever
        // assigned a non-blank value.
        if (value == null || value.isBlank()) {
            throw AdapterException(AdapterErrorCode.NOT_CONFIGURED, "No account_id for InMobi")
        }
        accountId = value

        // InMobi logging follows the mediation Logger: DEBUG when it is enabled, NONE otherwise.
        InMobiSdk.setLogLevel(if (Logger.isEnabled()) InMobiSdk.LogLevel.DEBUG else InMobiSdk.LogLevel.NONE)
    }

    /**
     * Mute requests have no effect on this adapter.
     */
    override fun muteAdsOnStart(mute: Boolean) {}

    override fun onStart() {
        val context = contextReference.applicationContext
        val consent = JSONObject()
        // Adds the consent key only for 0 or 1, as true for 1 and false for 0. With -1 or any
        // other value, init gets an empty JSON object.
        if (gdprConsent == 0 || gdprConsent == 1) {
            try {
                consent.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, gdprConsent == 1)
            } catch (ignore: JSONException) {
                ignore.printStackTrace()
            }
        }
        // The start is reported from this listener, which matches isAdapterStartAsync returning
        // true. A non-null Error reports failure with its message.
        InMobiSdk.init(context, accountId, consent, object : SdkInitializationListener {
            override fun onInitializationComplete(error: Error?) {
                if (error == null) reportAdapterStarted() else reportAdapterFailedToStart(error.message, error)
            }
        })

        // True when the advertising ID is disabled or the user is marked as a child. It is set on
        // each start, after init has been called.
        val childDirectedBoolean = isAdvertisingIdDisabled || UserInfo.isChild()

        Logger.debug("InMobiAdapter - setting COPPA flag with the value of $childDirectedBoolean")
        InMobiSdk.setIsAgeRestricted(childDirectedBoolean)
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val fetchResultFuture = SettableFuture.create<DisplayableFetchResult>()
        val creativeType: Constants.AdType = fetchOptions.adType
        val networkId = fetchOptions.networkInstanceId
        // Any id that is not a number maps to -1, so an instance id of exactly "-1" is rejected as
        // unsupported as well.
        val placementId: Long = try {
            networkId.toLong()
        } catch (e: NumberFormatException) {
            -1L
        }

        if (placementId == -1L) {
            fetchResultFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "Unsupported network instance id: $networkId"
                    )
                )
            )

            return fetchResultFuture
        }

        // Each supported type is loaded later on the UI thread executor. The future is returned at
        // once and is completed by the loader.
        when (creativeType) {
            Constants.AdType.INTERSTITIAL -> {
                uiThreadExecutorService.execute {
                    loadInterstitial(
                        placementId,
                        this,
                        fetchOptions,
                        fetchResultFuture
                    )
                }
            }
            Constants.AdType.REWARDED -> {
                uiThreadExecutorService.execute {
                    loadRewarded(
                        placementId, this,
                        fetchOptions, fetchResultFuture
                    )
                }
            }
            Constants.AdType.BANNER -> {
                uiThreadExecutorService.execute {
                    loadBanner(
                        placementId,
                        this, fetchOptions, fetchResultFuture
                    )
                }
            }
            else -> {
                // Any type other than the three above fails at once with INTERNAL.
                val failure = FetchFailure(
                    RequestFailure.INTERNAL,
                    "Creative Type $creativeType not supported."
                )
                fetchResultFuture.set(DisplayableFetchResult(failure))
            }
        }

        return fetchResultFuture
    }

    /**
     * Keeps the value for later onStart calls and also sends it to InMobi right away. For values
     * other than 0 or 1 the object sent is empty.
     */
    override fun setGdprConsent(gdprConsent: Int) {
        this.gdprConsent = gdprConsent

        val consent = JSONObject()
        if (gdprConsent == 0 || gdprConsent == 1) {
            try {
                consent.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, gdprConsent == 1)
            } catch (ignore: JSONException) {
                ignore.printStackTrace()
            }
        }
        InMobiSdk.updateGDPRConsent(consent)
    }
}
