/*
 * Plugs the ironSource demand-only SDK into the mediation framework for interstitial, rewarded and
 * banner ads. onInit only checks that an app_id is configured. onStart then schedules initSdk on
 * the UI executor, which sets privacy metadata, starts demand-only mode, creates the shared
 * interstitial and rewarded listeners and completes adapterStarted. performNetworkFetch returns a
 * future per request, completed at once for bad input, programmatic requests or an ad that is
 * already ready; otherwise it registers the request with a listener before asking the SDK to load.
 * Interstitial and rewarded fetches depend on initSdk having already assigned those listeners.
 */
package mediation.adapters

import android.app.Activity
import android.content.Context
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor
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
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager
import com.ironsource.mediationsdk.utils.IronSourceUtils
import java.util.EnumSet
import java.util.Locale

/**
 * ironSource mediation adapter
 */
internal class IronSourceAdapter : NetworkAdapter() {

    override fun getMinimumSupportedVersion() = "7.2.1"

    override fun getNetwork() = Network.IRONSOURCE

    override fun getIconResource() = R.drawable.fb_ic_network_ironsource
    override fun getInstanceNameResource() = R.string.fb_ts_network_instance_instance_id
    /**
     * Starting is asynchronous: onStart returns at once, and adapterStarted is completed later,
     * either false in onStart or true at the end of initSdk.
     */
    public override fun isAdapterStartAsync() = true

    /**
     * These three types match the three supported branches in performNetworkFetch and the three ad
     * units passed to initISDemandOnly.
     */
    private val enabledAdTypes = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)
    public override fun getInterceptor(): AbstractInterceptor = IronSourceInterceptor
    public override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> = enabledAdTypes

    override fun getPermissions() = listOf(
        "android.permission.INTERNET",
        "android.permission.ACCESS_NETWORK_STATE"
    )

    override fun getActivities() = listOf("com.ironsource.sdk.controller.ControllerActivity",
            "com.ironsource.sdk.controller.InterstitialActivity",
            "com.ironsource.sdk.controller.OpenUrlActivity")

    /**
     * Detects the SDK by class name, so presence is reported without touching any ironSource API.
     */
    override fun isOnBoard(): Boolean {
        return Utils.classExists("com.ironsource.mediationsdk.IronSource")
    }

    public override fun muteAdsOnStart(muteAdsOnStart: Boolean) {
        // no-op
    }

    override fun getMarketingVersion(): String {
        return IronSourceUtils.getSDKVersion()
    }

    override fun areCredentialsAvailable(): Boolean {
        return !isConfigEmpty("app_id")
    }

    override fun getCredentialsInfo(): List<String> {
        val appId = configuration.getValue("app_id")
        // The configured app_id is shown as the App Key because that same value is passed as the
        // app key in initSdk.
        return listOf("App Key: $appId")
    }

    @Throws(AdapterException::class)
    public override fun onInit() {
        val value = getConfiguration().getValue("app_id")
        // Null and empty values are both rejected here, before onStart or initSdk read the key
        // again.
        if (value.isNullOrEmpty()) {
            throw AdapterException(AdapterErrorCode.NOT_CONFIGURED, "No App Key for Iron Source")
        }
    }

    public override fun onStart() {
        val activity = contextReference.foregroundActivity
        val context = contextReference.applicationContext
        // Both are needed: the activity for IronSource.onResume and loads, the application context
        // for initISDemandOnly. If either is missing, the start fails immediately with false.
        if (activity != null && context != null) {
            // The SDK is set up on the UI executor, so adapterStarted stays pending until initSdk
            // finishes there.
            uiThreadExecutorService.execute { initSdk(activity, context) }
        } else {
            adapterStarted.set(false)
            return
        }
    }

    override fun cpraOptOut(cpraOptOut: Boolean) {
        super.cpraOptOut(cpraOptOut)
        // The flag is sent to the SDK as the string "true" or "false".
        IronSource.setMetaData("do_not_sell", cpraOptOut.toString())
    }

    private fun initSdk(activity: Activity, context: Context) {
        val appKey = getConfiguration().getValue("app_id")
        // The SDK's own logging is raised only when this framework's Logger is enabled.
        if (Logger.isEnabled()) {
            com.ironsource.sdk.utils.Logger.enableLogging(1)
            IronSourceLoggerManager.getLogger().setLoggerDebugLevel(IronSourceLoggerManager::class.java.simpleName, 0)
        }
        IronSource.onResume(activity)
        IronSource.setMediationType("FairBid SDK 3.41.2")
        // Either condition turns on both flags below. For example, an adult user with the
        // advertising id enabled gives "false" for both, while a child user gives "true" for both
        // regardless of the advertising id.
        val shouldNotSellData = isAdvertisingIdDisabled || UserInfo.isChild()
        Logger.debug("IronSourceAdapter - setting COPPA flag with the value of $shouldNotSellData")
        IronSource.setMetaData("is_deviceid_optout", shouldNotSellData.toString())
        IronSource.setMetaData("is_child_directed", shouldNotSellData.toString())
        IronSource.initISDemandOnly(context, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER)
        // One listener per ad type is created here and serves every instance id, which is why
        // fetches register themselves in pendingFetches keyed by instance id.
        interstitialListener = IronSourceInterstitialListener()
        rewardedListener = IronSourceRewardedListener()
        IronSource.setISDemandOnlyInterstitialListener(interstitialListener)
        IronSource.setISDemandOnlyRewardedVideoListener(rewardedListener)
        // This is the only place the adapter is marked started successfully, after listeners are
        // installed.
        adapterStarted.set(true)
    }

    /**
     * Assigned only in initSdk; reading either before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialListener: IronSourceInterstitialListener
    private lateinit var rewardedListener: IronSourceRewardedListener


    /**
     * The returned future is either already complete or completed later by a listener when the SDK
     * reports the load result.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val instanceId = fetchOptions.networkInstanceId
        val fetchResult = SettableFuture.create<DisplayableFetchResult>()
        // An empty instance id cannot be loaded, so it fails as a configuration error without
        // contacting the SDK.
        if (instanceId.isEmpty()) {
            val fetchFailure = FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No instance found.")
            fetchResult.set(DisplayableFetchResult(fetchFailure))
            return fetchResult
        }

        // This early check fails fast. The activity is read again at load time because it may go
        // away in between.
        if (contextReference.foregroundActivity == null) {
            val fetchFailure = FetchFailure(RequestFailure.INTERNAL, "No activity found.")
            fetchResult.set(DisplayableFetchResult(fetchFailure))
            return fetchResult
        }

        val adType = fetchOptions.adType
        when (adType) {
            Constants.AdType.INTERSTITIAL -> {
                val cachedAd = IronSourceCachedInterstitialAd(instanceId, contextReference, interstitialListener, IronSourceInterceptor, AdDisplay.newBuilder().build())

                // With no pmnAd, pmnHandled is null and the normal load runs. A pmnAd ends the fetch
                // with NO_FILL.
                val pmnHandled = fetchOptions.pmnAd?.let {
                    Logger.debug("IronSourceCachedInterstitialAd - loadPmn() called. PMN = $it")
                    val fetchFailure = FetchFailure(RequestFailure.NO_FILL, "ironSource does not support programmatic interstitial ads yet.")
                    fetchResult.set(DisplayableFetchResult(fetchFailure))
                }

                if (pmnHandled == null) {
                    Logger.debug("IronSourceCachedInterstitialAd - load() called")
                    // An interstitial the SDK already holds for this instance is returned at once,
                    // with no new load.
                    if (IronSource.isISDemandOnlyInterstitialReady(cachedAd.instanceId)) {
                        fetchResult.set(DisplayableFetchResult(cachedAd))
                    } else {
                        // The request is registered before the load call, so the shared listener
                        // can match the SDK callback to this future by instance id.
                        contextReference.foregroundActivity?.let { activity ->
                            interstitialListener.pendingFetches.put(cachedAd.instanceId, fetchResult to cachedAd)
                            IronSource.loadISDemandOnlyInterstitial(activity, cachedAd.instanceId)
                        } ?: run {
                            val fetchFailure = FetchFailure(RequestFailure.INTERNAL, "Activity is not available.")
                            fetchResult.set(DisplayableFetchResult(fetchFailure))
                        }
                    }
                }
            }
            // Mirrors the interstitial branch, using the rewarded availability check and the
            // shared rewarded listener.
            Constants.AdType.REWARDED -> {
                val cachedAd = IronSourceCachedRewardedAd(instanceId, contextReference, rewardedListener, IronSourceInterceptor, AdDisplay.newBuilder().build())

                val pmnHandled = fetchOptions.pmnAd?.let {
                    Logger.debug("IronSourceCachedRewardedAd - loadPmn() called. PMN = $it")
                    val fetchFailure = FetchFailure(RequestFailure.NO_FILL, "ironSource does not support programmatic rewarded ads yet.")
                    fetchResult.set(DisplayableFetchResult(fetchFailure))
                }

                if (pmnHandled == null) {
                    Logger.debug("IronSourceCachedRewardedAd - load() called")
                    if (IronSource.isISDemandOnlyRewardedVideoAvailable(cachedAd.instanceId)) {
                        fetchResult.set(DisplayableFetchResult(cachedAd))
                    } else {
                        contextReference.foregroundActivity?.let { activity ->
                            rewardedListener.pendingFetches.put(cachedAd.instanceId, fetchResult to cachedAd)
                            IronSource.loadISDemandOnlyRewardedVideo(activity, cachedAd.instanceId)
                        } ?: run {
                            val fetchFailure = FetchFailure(RequestFailure.INTERNAL, "Activity is not available.")
                            fetchResult.set(DisplayableFetchResult(fetchFailure))
                        }
                    }
                }
            }
            // Banners have no readiness shortcut: every fetch loads anew, and a fresh
            // IronSourceBannerLoadListener attached to this ad's layout completes the future
            // instead of a shared listener.
            Constants.AdType.BANNER -> {
                val cachedAd = IronSourceCachedBannerAd(instanceId, contextReference, screenUtils, AdDisplay.newBuilder().build())

                val pmnHandled = fetchOptions.pmnAd?.let {
                    Logger.debug("IronSourceCachedBannerAd - loadPmn() called. PMN = $it")
                    val fetchFailure = FetchFailure(RequestFailure.NO_FILL, "ironSource does not support programmatic banner ads yet!")
                    fetchResult.set(DisplayableFetchResult(fetchFailure))
                }

                if (pmnHandled == null) {
                    Logger.debug("IronSourceCachedBannerAd - load() called")
                    contextReference.foregroundActivity?.let { activity ->
                        val bannerDemandOnlyListener = IronSourceBannerLoadListener(cachedAd, fetchResult)
                        cachedAd.bannerLayout.setBannerDemandOnlyListener(bannerDemandOnlyListener)
                        IronSource.loadISDemandOnlyBanner(activity, cachedAd.bannerLayout, cachedAd.instanceId)
                    } ?: run {
                        val fetchFailure = FetchFailure(RequestFailure.INTERNAL, "Activity is not available.")
                        fetchResult.set(DisplayableFetchResult(fetchFailure))
                    }
                }
            }
            else -> {
                // Any ad type outside the three capabilities ends here as an internal failure.
                val fetchFailure = FetchFailure(RequestFailure.INTERNAL, "Unsupported Creative Type")
                fetchResult.set(DisplayableFetchResult(fetchFailure))
            }
        }
        return fetchResult
    }

    /**
     * Only 0 and 1 change consent, to withheld and granted respectively. Any other value, such as
     * -1, is logged but leaves the SDK's consent untouched.
     */
    public override fun setGdprConsent(gdprStatus: Int) {
        val message = String.format(Locale.ENGLISH, "IronSource SDK v%s called with gdprConsent = %s", IronSourceUtils.getSDKVersion(), gdprStatus)
        Logger.debug(message)
        when (gdprStatus) {
            0 -> IronSource.setConsent(false)
            1 -> IronSource.setConsent(true)
        }
    }
}
