/*
 * Connects the mediation layer to the AppLovin SDK. onInit reads the SDK key from configuration,
 * and onStart applies the age-restriction flag and builds the shared SDK instance.
 * performNetworkFetch then turns each request into an interstitial, rewarded or banner load whose
 * outcome arrives through a SettableFuture. Privacy calls forward consent and opt-out values to
 * AppLovin when an application context exists. Test mode puts the advertising id on the SDK's test
 * device list and remembers the first value set, so getTestModeInfo can tell when a restart is
 * needed. The SDK instance lives in the companion object, so all adapter instances share it.
 */
package mediation.adapters

import android.app.Activity
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor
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
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import java.util.EnumSet

class AppLovinAdapter : NetworkAdapter() {

    private val privacyHelper = PrivacySettingsHelper()

    override fun getNetwork(): Network =
        Network.APPLOVIN

    override fun getMarketingVersion(): String =
        Companion.marketingVersion

    /**
     * Credentials count as available only when the configured sdk_key value is non-empty, and
     * onInit stores that same value as the token.
     */
    override fun areCredentialsAvailable() = !isConfigEmpty(SDK_KEY)

    override fun getInstanceNameResource() = R.string.fb_ts_network_instance_zone_id

    /**
     * Must run before onStart and setTestMode, because both read the lateinit sdkToken and would
     * throw if it had never been assigned.
     */
    override fun onInit() {
        val value = configuration.getValue(SDK_KEY)

        // A null or empty key stops initialization with NOT_CONFIGURED and leaves sdkToken
        // unassigned.
        if (value.isNullOrEmpty()) {
            throw AdapterException(
                AdapterErrorCode.NOT_CONFIGURED,
                "Applovin applovinSdk key is missing. Applovin applovinSdk will not start."
            )
        }
        sdkToken = value
    }

    public override fun onStart() {
        // Without an application context the adapter is marked as not started, and the shared sdk
        // is left unchanged.
        val context = contextReference.applicationContext ?: run {
            adapterStarted.set(false)
            return
        }
        // The user counts as age restricted when the advertising id is disabled or UserInfo
        // reports a child. For example, a child with the id enabled still gives true.
        val isAgeRestricted = isAdvertisingIdDisabled || UserInfo.isChild()
        Logger.debug("AppLovinAdapter - setting COPPA flag with the value of $isAgeRestricted")
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestricted, context)

        val newSdk = AppLovinSdk.getInstance(
            sdkToken,
            AppLovinSdkSettings(context),
            context
        )

        newSdk.settings.setVerboseLogging(Logger.isEnabled())

        // Fetches and muting read this shared field, so until it is set a fetch fails and muting
        // does nothing.
        sdk = newSdk
        started = true
    }

    override fun getInterceptor(): AbstractInterceptor = AppLovinInterceptor

    public override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult?> {
        // The early failure paths return a future that is already completed with a FetchFailure
        // instead of one left pending.
        val appLovinSdk = sdk ?: run {
            return SettableFuture.create<DisplayableFetchResult?>().also {
                it.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "Applovin SDK wasn't started yet")))
            }
        }
        val instanceId = fetchOptions.networkInstanceId

        if (instanceId.isEmpty()) {
            val future = SettableFuture.create<DisplayableFetchResult?>()
            future.set(DisplayableFetchResult(FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No instanceId found.")))
            return future
        }
        // Each cached ad receives the future returned here, and the SDK load is handed that ad's
        // loadListener.
        return when (fetchOptions.adType) {
            Constants.AdType.INTERSTITIAL -> {
                val result = SettableFuture.create<DisplayableFetchResult?>()

                val interstitialAd = AppLovinCachedInterstitialAd(
                    instanceId,
                    contextReference.applicationContext,
                    appLovinSdk,
                    result,
                    AppLovinInterceptor,
                    AdDisplay.newBuilder().build()
                )
                interstitialAd.sdk.adService.loadNextAdForZoneId(interstitialAd.instanceId, interstitialAd.loadListener)

                result
            }
            Constants.AdType.REWARDED -> {
                val result = SettableFuture.create<DisplayableFetchResult?>()

                val rewardedAd = AppLovinCachedRewardedAd(
                    instanceId,
                    contextReference.applicationContext,
                    appLovinSdk,
                    result,
                    AppLovinInterceptor,
                    AdDisplay.newBuilder().build()
                )
                // The incentivized interstitial is created from the ad's zone id and SDK, its
                // preload is started, and then it is stored on rewardedAd.
                val incentivizedInterstitial =
                    AppLovinIncentivizedInterstitial.create(rewardedAd.instanceId, rewardedAd.sdk)
                incentivizedInterstitial.preload(rewardedAd.loadListener)
                rewardedAd.incentivizedInterstitial = incentivizedInterstitial

                result
            }
            Constants.AdType.BANNER -> {
                val result = SettableFuture.create<DisplayableFetchResult?>()

                // Banners need an Activity, not only the application context. When no activity is
                // in the foreground, the future stays pending until a listener sees one.
                contextReference.foregroundActivity?.let { activity ->
                    loadBanner(activity, result, instanceId, appLovinSdk)
                } ?: run {
                    Logger.warn("The foreground activity was null. Waiting for a new resumed activity to create the AppLovin banner.")
                    val listener = object : ContextReference.ActivityListener {
                        override fun onActivityChanged(
                            contextReference: ContextReference,
                            activity: Activity?
                        ) {
                            // Null activity changes are ignored. On the first non-null activity
                            // the listener removes itself, so the banner is loaded only once.
                            activity ?: return
                            contextReference.activityListeners.remove(this)
                            loadBanner(activity, result, instanceId, appLovinSdk)
                        }
                    }
                    contextReference.activityListeners.add(listener)
                }

                result
            }
            else -> SettableFuture.create<DisplayableFetchResult?>().also {
                it.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "Unsupported Creative Type")))
            }
        }
    }

    private fun loadBanner(
        activity: Activity,
        result: SettableFuture<DisplayableFetchResult?>,
        instanceId: String,
        sdk: AppLovinSdk
    ) {
        AppLovinBannerAd(
            instanceId,
            activity,
            screenUtils,
            sdk,
            result,
            uiThreadExecutorService,
            AdDisplay.newBuilder().build(),
            AppLovinBannerAd.AppLovinBannerAdFactory()
        ).load()
    }

    override fun getCredentialsInfo(): List<String>? {
        return listOf("SDK key: " + configuration.getValue(SDK_KEY))
    }

    override fun cpraOptOut(optOut: Boolean) {
        Logger.debug("AppLovin applovinSdk v$marketingVersion called with cpraOptOut = $optOut")
        contextReference.applicationContext?.let {
            AppLovinPrivacySettings.setDoNotSell(optOut, it)
        } ?: Logger.warn("There was no `context`, not calling AppLovin for cpraOptOut = $optOut")
    }

    /**
     * Only 0 and 1 change AppLovin's consent. Any other value makes no privacy call at all.
     */
    override fun setGdprConsent(consent: Int) {
        Logger.debug("AppLovin applovinSdk v$marketingVersion called with gdprConsent = $consent")
        contextReference.applicationContext?.let {
            when (consent) {
                0 -> AppLovinPrivacySettings.setHasUserConsent(false, it)
                1 -> AppLovinPrivacySettings.setHasUserConsent(true, it)
            }
        } ?: Logger.warn("There was no `context`, not calling AppLovin for gdpr consent = $consent")
    }

    override fun muteAdsOnStart(muted: Boolean) {
        sdk?.settings?.setMuted(muted)
    }

    override fun getMinimumSupportedVersion(): String {
        return MINIMUM_SUPPORTED_VERSION
    }

    public override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)
    }

    private lateinit var sdkToken: String

    /**
     * Set by onStart and by the first setTestMode call. Within setTestMode it marks that
     * testModeOnStart has already been captured.
     */
    var started = false

    /**
     * The message shows the advertising id when one is available. It adds a restart note when
     * testMode differs from testModeOnStart; for example, false at start and true now gives
     * "enable". The pair's second value is the current testMode.
     */
    override fun getTestModeInfo(): Pair<String, Boolean>? {
            val adId = advertisingIdProvider.getAdvertisingInfo(0L)?.id
            val message = adId?.let { gaId ->
                buildString {
                    append("google Ad Id: $gaId")
                    if (testModeOnStart != testMode) {
                        val action = if (testMode) {
                            "enable"
                        } else {
                            "disable"
                        }
                        append(" \nIn order to $action test mode, the app must be restarted.")
                    }
                }
            } ?: "Gaid is not available yet or is not accessible on this device, test mode will not work"
            return message to testMode
        }
    var testModeOnStart = false
    private var testMode = false

    override fun isOnBoard(): Boolean =
        Utils.classExists("com.applovin.sdk.AppLovinSdk")

    override fun getIconResource() = R.drawable.fb_ic_network_applovin

    override fun hasTestMode(): Boolean = true

    /**
     * The new value is stored before the advertising id check, so testMode changes even when no id
     * is available, though the SDK settings are then left untouched.
     */
    override fun setTestMode(testMode: Boolean) {
        val context = contextReference.applicationContext ?: run {
            Logger.error("AppLovinAdapter - Test mode cannot change, context not found!")
            return
        }
        this.testMode = testMode

        val adId = advertisingIdProvider.getAdvertisingInfo(0L)?.id ?: return

        // Enabling makes this device's advertising id the only test device, and disabling clears
        // the list.
        val adIdList = if (testMode) {
            listOf(adId)
        } else {
            emptyList()
        }

        val sdk = AppLovinSdk.getInstance(
            sdkToken,
            AppLovinSdkSettings(context),
            context
        )
        sdk.settings.setVerboseLogging(testMode)
        sdk.settings.testDeviceAdvertisingIds = adIdList

        // Only the first call made before start records testModeOnStart, which getTestModeInfo
        // later compares with the current value.
        if (!started) {
            testModeOnStart = this.testMode
            started = true
        }
    }

    override fun getActivities() = listOf(
        "com.applovin.adview.AppLovinFullscreenActivity",
        "com.applovin.sdk.AppLovinWebViewActivity"
    )

    override fun getPermissions() = listOf(
        "android.permission.ACCESS_NETWORK_STATE",
        "android.permission.INTERNET"
    )

    companion object {
        private const val SDK_KEY = "sdk_key"
        private const val MINIMUM_SUPPORTED_VERSION = "11.5.0"

        // Shared by every adapter instance because it lives in the companion object.
        private var sdk: AppLovinSdk? = null
        private val marketingVersion =
            Utils.getValueWithoutInlining("com.applovin.sdk.AppLovinSdk", "VERSION", "0")
    }

    object ErrorCodeMapper {
        /**
         * Maps AppLovin error codes to request failures. For example, 204 and -300 both give
         * NO_FILL, -1001 and -500 give TIMEOUT, and any unlisted code falls back to UNKNOWN.
         */
        fun toRequestFailure(error: Int): RequestFailure {
            return when (error) {
                204, -300 -> RequestFailure.NO_FILL
                -400 -> RequestFailure.REMOTE_ERROR
                -1 -> RequestFailure.UNKNOWN
                -1001, -500 -> RequestFailure.TIMEOUT
                -1009 -> RequestFailure.NETWORK_ERROR
                -6 -> RequestFailure.CONFIGURATION_ERROR
                else -> RequestFailure.UNKNOWN
            }
        }
    }
}
