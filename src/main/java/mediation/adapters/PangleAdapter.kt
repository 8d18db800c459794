/*
 * Connects the Pangle (PAG) SDK as a mediation network for rewarded, interstitial and banner ads,
 * including programmatic bids. onInit reads app_id from configuration. onStart then uses it to
 * build a PAGConfig, together with any privacy signals stored before start, and starts the SDK
 * asynchronously, recording the outcome in adapterStarted. GDPR consent and do-not-sell values
 * that arrive early wait in gdprConsent and doNotSell; after a successful start, GDPR consent goes
 * straight to PAGConfig. performNetworkFetch checks the context and slot id, creates a per-type
 * helper, starts a PAG load with a listener bound to that helper, and returns the helper's fetch
 * future.
 */
package mediation.adapters

import android.content.Context

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Constants.AdType.BANNER
import com.fyber.fairbid.internal.Constants.AdType.INTERSTITIAL
import com.fyber.fairbid.internal.Constants.AdType.REWARDED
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

import java.util.EnumSet

class PangleAdapter : NetworkAdapter(), ProgrammaticNetworkAdapter {

    companion object {
        /**
         * The same set instance is returned by both capability getters, so regular and
         * programmatic fetches cover the same three ad types.
         */
        private val supportedAdTypes = EnumSet.of(
            REWARDED,
            INTERSTITIAL,
            BANNER,
        )
    }

    private val sdkHelper = SdkHelper

    /**
     * Set in onInit from configuration. It stays null until then, and getCredentialsInfo and
     * getProgrammaticSessionInfo report it as it stands.
     */
    private var appId: String? = null
    /**
     * -1 means no consent received yet. setGdprConsent stores the raw value here only while the
     * SDK has not started, and onStart applies it.
     */
    private var gdprConsent = -1
    /**
     * -1 means cpraOptOut was never called; otherwise 1 means opted out and 0 means not. onStart
     * applies only those two values.
     */
    private var doNotSell = -1

    /**
     * Fetched from PAGSdk on first access by getProgrammaticSessionInfo, then reused for later
     * sessions.
     */
    private val biddingToken = lazy { PAGSdk.getBiddingToken() }

    override fun areCredentialsAvailable(): Boolean {
        // Only checks that app_id is present. onInit repeats the check and throws when it is
        // missing or empty.
        return !isConfigEmpty("app_id")
    }

    override fun cpraOptOut(optOut: Boolean) {
        super.cpraOptOut(optOut)

        doNotSell = if (optOut) {
            1
        } else {
            0
        }
    }

    override fun getActivities(): List<String> {
        // Plain strings, so a renamed SDK class is not caught at compile time.
        return listOf(
            "com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity",
            "com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity",
            "com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity",
            "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTDelegateActivity",
            "com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity",
            "com.bytedance.sdk.openadsdk.adapter.PangleAdInterstitialActivity"
        )
    }

    override fun getAdapterDisabledReason(): AdapterDisabledReason? {
        // Checks by class name instead of referencing PAGSdk directly, so the check itself works
        // when the Pangle dependency is absent. It returns null when the SDK is present.
        if (!Utils.classExists("com.bytedance.sdk.openadsdk.api.init.PAGSdk")) {
            Logger.error("PangleAdapter - $canonicalName not 'on board': class com.bytedance.sdk.openadsdk.api.init.PAGSdk not found in the class path. Make sure you've declared the $marketingName dependency.")
            return AdapterDisabledReason.SDK_NOT_INTEGRATED
        }
        return null
    }

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> {
        return supportedAdTypes
    }

    override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<AdType> {
        return supportedAdTypes
    }

    override fun getCredentialsInfo(): List<String> {
        return listOf("App id: $appId")
    }

    override fun getIconResource(): Int {
        return R.drawable.fb_ic_network_pangle
    }

    override fun getInterceptor(): AbstractInterceptor {
        return PangleInterceptor
    }

    override fun getMarketingVersion(): String {
        // Calls into PAGSdk, so the result is only meaningful when getAdapterDisabledReason
        // returns null.
        return PAGSdk.getSDKVersion()
    }

    override fun getNetwork(): Network {
        return Network.PANGLE
    }

    override fun getPermissions(): List<String> {
        return listOf(
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.WAKE_LOCK"
        )
    }

    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo {
        // Bundles the network name, app id and lazily fetched bidding token; appId is still null
        // if onInit has not run.
        return ProgrammaticSessionInfo(
            network.name,
            appId,
            biddingToken.value
        )
    }

    override fun isOnBoard(): Boolean {
        // if we can't find the SDK on the classpath, this adapter is useless.
        return getAdapterDisabledReason() == null
    }

    override fun onInit() {
        // Throws NOT_CONFIGURED for a missing or empty app_id, so that onStart receives a
        // non-empty id.
        appId = configuration.getValue("app_id")
        if (appId.isNullOrEmpty()) {
            throw AdapterException(
                AdapterErrorCode.NOT_CONFIGURED,
                "$marketingName's app id is not present."
            )
        }
    }

    override fun onStart() {
        val applicationContext: Context = contextReference.applicationContext

        // Multi-process support is off and texture views are used. The user data JSON tags the SDK
        // with the mediation name and an adapter version string.
        val configBuilder = PAGConfig.Builder()
            .appId(appId)
            .supportMultiProcess(false)
            .useTextureView(true)
            .setUserData("[{\"name\":\"mediation\",\"value\":\"FairBid\"},{\"name\":\"adapter_version\",\"value\":\"3.41.2\"}]")

        // set gdpr information only if fairbid sdk did receive some.
        when (gdprConsent) {
            // The stored value is inverted before it reaches Pangle: 0 becomes 1 and 1 becomes 0.
            // Any other value, including the default -1, maps to null, so setGDPRConsent is not
            // called.
            0 -> 1
            1 -> 0
            else -> null
        }?.let(configBuilder::setGDPRConsent)

        // The COPPA flag is always set, to 1 for a child user and 0 otherwise, unlike GDPR and
        // do-not-sell, which are set only when known.
        val isChild = UserInfo.isChild()
        Logger.debug("PangleAdapter - setting COPPA flag with the value of $isChild")
        configBuilder.setChildDirected(
            when (isChild) {
                true -> 1
                false -> 0
            }
        )

        // Skips the default -1, so setDoNotSell only ever receives 0 or 1.
        if (doNotSell == 0 || doNotSell == 1) {
            configBuilder.setDoNotSell(doNotSell)
        }

        val config = configBuilder.build()

        // The SDK reports init completion through this callback, which records success or failure
        // in adapterStarted for setGdprConsent to read later. The failure code and message are not
        // kept.
        val listener = object : PAGSdk.PAGInitCallback {
            override fun success() {
                adapterStarted.set(true)
            }
            override fun fail(code: Int, msg: String) {
                adapterStarted.set(false)
            }
        }

        PAGSdk.init(applicationContext, config, listener)
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // Early failures complete the local future immediately. Handled ad types replace it with
        // the helper's own fetchResult, which the load listener completes once Pangle answers.
        val adType = fetchOptions.adType
        var future = SettableFuture.create<DisplayableFetchResult>()
        val context = contextReference.applicationContext
        // A null application context yields an INTERNAL failure without touching the SDK.
        if (context == null) {
            val failure = FetchFailure(RequestFailure.INTERNAL, "Something is wrong with FairBid")
            future.set(DisplayableFetchResult(failure))
            return future
        }

        val slotId = fetchOptions.networkInstanceId
        // A blank instance id, whether empty or whitespace only, fails with CONFIGURATION_ERROR
        // before any load starts.
        if (slotId.isBlank()) {
            val failure = FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Slot Id not found.")
            future.set(DisplayableFetchResult(failure))
            return future
        }

        when (adType) {
            BANNER -> {
                val adapter = PangleBannerAdapter(
                    slotId,
                    contextReference,
                    BannerAdHelper
                )
                Logger.debug("PangleBannerAdapter - load() called.")
                // Banners are always requested at 320x50. A programmatic ad's markup is attached
                // to the same request when present.
                val size = PAGBannerSize(320, 50)
                val request = PAGBannerRequest(size)
                if (fetchOptions.pmnAd != null) {
                    request.setAdString(fetchOptions.pmnAd.markup)
                }
                // The load is keyed by adapter.instanceId, and the listener is bound to the same
                // adapter whose fetchResult is returned.
                PAGBannerAd.loadAd(adapter.instanceId, request, BannerLoadListener(adapter))
                future = adapter.fetchResult
            }

            INTERSTITIAL -> {
                val adapter = PangleCachedInterstitialAd(
                    slotId,
                    contextReference,
                    uiThreadExecutorService,
                    PangleInterceptor,
                    PangleInterstitial
                )
                // a programmatic ad is loaded from its markup, otherwise a regular load is done
                future = fetchOptions.pmnAd?.let { pmnAd ->
                    Logger.debug("${adapter.logTag} - loadPmn() called. PMN = $pmnAd")
                    // Both branches build a fresh PAGInterstitialRequest; only the programmatic
                    // branch sets the ad string from the bid markup.
                    val request = PAGInterstitialRequest()
                    request.setAdString(pmnAd.markup)
                    PAGInterstitialAd.loadAd(adapter.instanceId, request, PangleInterstitialListener(adapter))
                    adapter.fetchResult
                } ?: run {
                    Logger.debug("${adapter.logTag} - load() called.")
                    val request = PAGInterstitialRequest()
                    PAGInterstitialAd.loadAd(adapter.instanceId, request, PangleInterstitialListener(adapter))
                    adapter.fetchResult
                }
            }

            REWARDED -> {
                val adapter = PangleRewardedAdapter(
                    slotId,
                    contextReference,
                    uiThreadExecutorService,
                    PangleInterceptor,
                    PangleRewarded
                )
                // a programmatic ad is loaded from its markup, otherwise a regular load is done
                future = fetchOptions.pmnAd?.let { pmnAd ->
                    Logger.debug("${adapter.logTag} - loadPmn() called. PMN = $pmnAd")
                    // Same pattern as interstitial, using a rewarded request and
                    // RewardedLoadListener. Each fetch creates its own PangleRewardedAdapter, so
                    // load state is not shared between fetches.
                    val request = PAGRewardedRequest()
                    request.setAdString(pmnAd.markup)
                    PAGRewardedAd.loadAd(adapter.instanceId, request, RewardedLoadListener(adapter))
                    adapter.fetchResult
                } ?: run {
                    Logger.debug("${adapter.logTag} - load() called.")
                    val request = PAGRewardedRequest()
                    PAGRewardedAd.loadAd(adapter.instanceId, request, RewardedLoadListener(adapter))
                    adapter.fetchResult
                }
            }

            else -> {
                // Other ad types complete the original future with an UNKNOWN failure, and no SDK
                // call is made.
                val failure = FetchFailure(RequestFailure.UNKNOWN, "Unknown ad type - $adType")
                future.set(DisplayableFetchResult(failure))
            }
        }

        return future
    }

    override fun setGdprConsent(consent: Int) {
        // Before a successful start (adapterStarted unset or false), the raw value is stored for
        // onStart to apply. Afterwards it is inverted and sent at once, for example 1 becomes
        // setGDPRConsent(0). Once started, values other than 0 or 1 are ignored.
        if (adapterStarted.getOrDefault(false) == true) {
            when (consent) {
                0 -> PAGConfig.setGDPRConsent(1)
                1 -> PAGConfig.setGDPRConsent(0)
            }
        } else {
            gdprConsent = consent
        }
    }

    override fun getMinimumSupportedVersion(): String {
        // Lowest Pangle SDK version this adapter declares support for.
        return "3.7.1.1"
    }

    override fun isAdapterStartAsync(): Boolean {
        // Start is asynchronous: onStart returns before PAGSdk.init reports, and the init callback
        // sets adapterStarted.
        return true
    }

    /**
     * Does nothing; the mute setting is never passed to Pangle.
     */
    override fun muteAdsOnStart(muteAdsOnStart: Boolean) {
    }

}
