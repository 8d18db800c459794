/*
 * Connects the mediation layer to the Verve (HyBid) SDK: onInit reads 'app_token' and
 * 'bidder_app_id' from the configuration, onStart checks the context and initializes HyBid
 * asynchronously, and performNetworkFetch builds a per-request ad object for each fetch. The two
 * credential fields are shared state, so onInit has to run before onStart, fetches and
 * getProgrammaticSessionInfo read them. For interstitials and rewarded ads, a fetch takes one of
 * two paths: with a programmatic ad (pmnAd) its markup is handed to prepareAd, otherwise the ad is
 * marked as mediation and loaded with the app token. Every fetch returns a SettableFuture that is
 * either already settled with a failure or completed later by the ad object.
 */
package mediation.adapters

import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.fyber.fairbid.ads.RequestFailure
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
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.vpaid.enums.AudioState
import java.util.EnumSet

/**
 * Network adapter for Verve (HyBid).
 */
class VerveNetworkAdapter : NetworkAdapter(), ProgrammaticNetworkAdapter {

    /**
     * The app token from the adapter configuration.
     */
    private var appToken: String? = null

    /**
     * The bidder app id from the adapter configuration.
     */
    private var bidderAppId: String? = null

    /**
     * Kept so getTestModeInfo can report the flag; setTestMode stores it and also forwards it to
     * HyBid.
     */
    private var testMode = false

    /**
     * getAdapterDisabledReason uses this to report MINIMUM_OS_REQUIREMENTS_NOT_MET below KITKAT.
     */
    private val minimumOsCheck: MinimumOsCheck = MinimumOsCheck(Build.VERSION_CODES.KITKAT)

    val utils: Utils = Utils()
    val verveSdkApiWrapper: VerveSdkApiWrapper = VerveSdkApiWrapper()

    override fun getMinimumSupportedVersion(): String {
        return "2.15.0"
    }

    override fun getNetwork(): Network {
        return Network.VERVE
    }

    override fun getMarketingVersion(): String {
        // Asks Utils for the HYBID_VERSION value of the HyBid class, with "not found" as the
        // fallback string.
        return Utils.getValueWithoutInlining(
            "net.pubnative.lite.sdk.HyBid",
            "HYBID_VERSION",
            "not found"
        )
    }

    override fun getAdapterDisabledReason(): AdapterDisabledReason? {
        // The SDK class check comes first, so a missing SDK is reported ahead of an unsupported
        // OS; a null result means the adapter is enabled.
        if (!Utils.classExists("net.pubnative.lite.sdk.HyBid")) {
            Logger.debug(Logger.format(
                "VerveAdapter - %s not 'on board': class %s not found in the class path. Make sure you've declared the Verve dependency correctly.", marketingName, "net.pubnative.lite.sdk.HyBid"
            ))
            return AdapterDisabledReason.SDK_NOT_INTEGRATED
        }
        return if (!minimumOsCheck.isSupported) {
            AdapterDisabledReason.MINIMUM_OS_REQUIREMENTS_NOT_MET
        } else null
    }

    override fun isOnBoard(): Boolean {
        // Derived from getAdapterDisabledReason, so both conditions there must pass for the
        // adapter to be on board.
        return adapterDisabledReason == null
    }

    override fun setGdprConsent(gdprConsentStatus: Int) {
        // Not used by this adapter
    }

    override fun onInit() {
        // One credential is enough: with app_token empty and bidder_app_id set, the check below
        // passes and no exception is thrown.
        appToken = configuration?.getValue("app_token")
        bidderAppId = configuration?.getValue("bidder_app_id")
        if (TextUtils.isEmpty(appToken) && TextUtils.isEmpty(bidderAppId)) {
            throw AdapterException(
                AdapterErrorCode.NOT_CONFIGURED, "Verve's credentials " +
                        "'app_token' and 'bidder_app_id' keys are missing or contain empty values. Verve adapter will not start."
            )
        }
    }

    override fun getTestModeInfo(): Pair<String?, Boolean> {
        return Pair(null, testMode)
    }

    override fun setTestMode(testMode: Boolean) {
        this.testMode = testMode
        HyBid.setTestMode(testMode)
    }

    override fun isAdapterStartAsync(): Boolean {
        // Returning true means the start result comes through adapterStarted; the failure branches
        // in onStart set it directly, and the success path hands it to HyBidInitListener.
        return true
    }

    override fun onStart() {
        val context = contextReference.applicationContext
        // A missing context settles adapterStarted with an exception and returns instead of
        // throwing.
        if (context == null) {
            adapterStarted.setException(
                AdapterException(
                    AdapterErrorCode.UNKNOWN, "Application Context is null. This " +
                            "should never happen ™. Verve adapter will not start."
                )
            )
            return
        }
        // HyBid.initialize is given this context, so anything other than an Application is
        // rejected here.
        if (context !is Application) {
            val wrappedContextType: Class<*> = context.javaClass
            adapterStarted.setException(
                AdapterException(
                    AdapterErrorCode.UNKNOWN,
                    "Application Context is not of type 'Application'. It's " +
                            "'$wrappedContextType' instead. This should never happen ™. Verve adapter " +
                            "will not start."
                )
            )
            return
        }
        if (TextUtils.isEmpty(appToken) && TextUtils.isEmpty(bidderAppId)) {
            // Unlike the two context checks above, a credentials failure here throws rather than
            // settling adapterStarted.
            throw AdapterException(
                AdapterErrorCode.NOT_CONFIGURED, "Verve's credentials " +
                        "'app_token' and 'bidder_app_id' keys are missing or contain empty values. Verve adapter will not start."
            )
        }

        // COPPA flag
        val isTagForChildDirectedTreatment = UserInfo.isChild()
        Logger.debug("VerveAdapter - setting COPPA flag with the value of $isTagForChildDirectedTreatment")
        // The COPPA value from UserInfo is passed to HyBid before initialize is called.
        HyBid.setCoppaEnabled(isTagForChildDirectedTreatment)

        // at least one of the two ids is set at this point: prefer the app token
        val idForNetwork = if (TextUtils.isEmpty(appToken)) bidderAppId else appToken
        // Example: appToken "" and bidderAppId "b" give "b"; with both set, the app token is used.
        HyBid.initialize(idForNetwork, context, HyBidInitListener(this))
    }

    override fun getPermissions(): List<String> {
        return emptyList()
    }

    override fun getActivities(): List<String> {
        return listOf(
            "net.pubnative.lite.sdk.interstitial.activity.MraidInterstitialActivity",
            "net.pubnative.lite.sdk.interstitial.activity.VastInterstitialActivity",
            "net.pubnative.lite.sdk.rewarded.activity.VastRewardedActivity"
        )
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // Each early failure returns a future that is already set, so the caller gets the result
        // without waiting.
        val context: Context = contextReference.applicationContext
            ?: return SettableFuture.create<DisplayableFetchResult>().apply {
                set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.INTERNAL,
                            "Something is wrong with FairBid: No application context found"
                        )
                    )
                )
            }
        val instanceId = fetchOptions.networkInstanceId
        // The network instance ID is used as the Verve zone ID; an empty one is a configuration
        // error, not an internal one.
        if (TextUtils.isEmpty(instanceId)) {
            return SettableFuture.create<DisplayableFetchResult>().apply {
                set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.CONFIGURATION_ERROR,
                            "Zone ID not found"
                        )
                    )
                )
            }
        }
        return when (fetchOptions.adType) {
            AdType.INTERSTITIAL -> {
                // A programmatic ad skips load: its markup goes to prepareAd, and the mediation
                // flag is left unset.
                val verveZoneAdFuture = fetchOptions.pmnAd?.let {
                    val verveZoneAd = VerveProgrammaticZoneAd(
                        verveSdkApiWrapper, context, instanceId
                    )
                    verveZoneAd.getAdWrapper()
                        .mediationVendor = "f"
                    verveZoneAd.getAdWrapper()
                        .prepareAd(it.markup)
                    verveZoneAd.fetchFuture
                }

                // A null future here means no pmnAd was supplied, so the ad is built with the app
                // token and loaded as a mediation request.
                if (verveZoneAdFuture == null) {
                    val verveZoneAd = VerveZoneAd(
                        verveSdkApiWrapper, context, instanceId, appToken
                    )
                    verveZoneAd.getAdWrapper()
                        .isMediation = true
                    verveZoneAd.getAdWrapper()
                        .mediationVendor = "f"
                    verveZoneAd.getAdWrapper()
                        .load()
                    verveZoneAd.fetchFuture
                } else {
                    verveZoneAdFuture
                }
            }
            AdType.REWARDED -> {
                val verveRewardedAdFuture = fetchOptions.pmnAd?.let {
                    // Each rewarded ad gets its own AdDisplay that supports billable impression
                    // callbacks.
                    val adDisplay: AdDisplay = AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()
                    val verveRewardedAd = VerveRewardedPrefetchLoader(
                        verveSdkApiWrapper, context, instanceId, adDisplay
                    )
                    verveRewardedAd.rewardedAd
                        .mediationVendor = "f"
                    verveRewardedAd.rewardedAd
                        .prepareAd(it.markup)
                    verveRewardedAd.fetchFuture
                }

                // Same split as for interstitials: prefetch loader with markup, or VerveCachedAd
                // loaded with the app token.
                if (verveRewardedAdFuture == null) {
                    val adDisplay: AdDisplay = AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()
                    val verveRewardedAd = VerveCachedAd(
                        verveSdkApiWrapper, context,
                        instanceId, appToken, adDisplay
                    )
                    verveRewardedAd.rewardedAd
                        .isMediation = true
                    verveRewardedAd.rewardedAd
                        .mediationVendor = "f"
                    verveRewardedAd.rewardedAd
                        .load()
                    verveRewardedAd.fetchFuture
                } else {
                    verveRewardedAdFuture
                }
            }
            AdType.BANNER -> {
                // VerveBannerAd.fetch makes its own choice between rendering pmnAd markup and
                // loading by zone; this return exits the function directly.
                return VerveBannerAd(
                    verveSdkApiWrapper,
                    context,
                    instanceId,
                    appToken,
                    uiThreadExecutorService,
                ).fetch(fetchOptions)
            }
            else -> {
                // unsupported ad types
                val fetchResult = SettableFuture.create<DisplayableFetchResult>()
                // Any ad type outside interstitial, rewarded and banner gets an INTERNAL failure.
                fetchResult.set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.INTERNAL,
                            "Unknown Ad Type"
                        )
                    )
                )
                fetchResult
            }
        }
    }

    /**
     * A missing app token shows as "null" here, while a missing bidder app id shows as an empty
     * string.
     */
    override fun getCredentialsInfo(): List<String> =
        listOf(
            "App auth token: ${configuration?.getValue("app_token")}",
            "Bidder app id: ${configuration?.getValue("bidder_app_id") ?: ""}"
        )

    override fun areCredentialsAvailable(): Boolean =
        !(isConfigEmpty("app_token") && isConfigEmpty("bidder_app_id"))

    override fun muteAdsOnStart(muteAds: Boolean) {
        // Sets the HyBid video audio state: true maps to MUTED, false to ON.
        HyBid.setVideoAudioStatus(
            if (muteAds) {
                AudioState.MUTED
            } else {
                AudioState.ON
            }
        )
    }

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> {
        return EnumSet.of(AdType.INTERSTITIAL, AdType.REWARDED, AdType.BANNER)
    }

    override fun getIconResource(): Int {
        return R.drawable.fb_ic_network_verve
    }

    override fun getInstanceNameResource(): Int {
        return R.string.fb_ts_network_instance_zone_id
    }

    override fun hasTestMode(): Boolean {
        return true
    }

    override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<AdType> {
        // Programmatic fetches cover the same three ad types as regular ones.
        return allAdTypeCapabilities
    }

    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo {
        // bidderAppId may be null when only an app token was configured; the custom signal data
        // comes from HyBid at call time.
        return ProgrammaticSessionInfo(network.name, bidderAppId, HyBid.getCustomRequestSignalData())
    }
}
