/*
 * Connects Meta's ad SDK to the mediation layer. It reports Meta's capabilities and requirements,
 * decides whether the integration can run, and loads banner, interstitial and rewarded ads on
 * request. performNetworkFetch checks the placement and context, builds the matching Meta ad
 * object, wraps it in a cached-ad holder and starts a load whose listener receives the returned
 * future. Interstitial and rewarded loads are posted to the UI thread executor, while banners load
 * on the calling thread. When FetchOptions carries a programmatic ad, its markup is attached as a
 * bid; otherwise a plain load runs. The SDK is initialised in onStart, and test mode, privacy
 * options and bidding session info come from Meta's settings and the instance id.
 */
package mediation.adapters

import android.content.Context
import android.text.TextUtils
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import com.facebook.ads.CacheFlag
import com.facebook.ads.InterstitialAd
import com.facebook.ads.RewardedVideoAd
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.http.FairBidHttpUtils
import com.fyber.fairbid.internal.Constants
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
import java.util.EnumSet

class MetaNetworkAdapter:
    NetworkAdapter(),
    ProgrammaticNetworkAdapter
{
    override

    fun getNetwork(): Network =
        Network.META

    override

    fun getActivities(): List<String> =
        listOf("com.facebook.ads.AudienceNetworkActivity")

    override

    fun getPermissions(): List<String> =
        listOf(
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.INTERNET
        )

    override

    fun getMarketingVersion(): String =
        Utils.getValueWithoutInlining(
            "com.facebook.ads.BuildConfig",
            "VERSION_NAME",
            "0"
        )

    override

    fun getMinimumSupportedVersion(): String =
        "5.10.0"

    override

    // Both checks run in order and each overwrites disabledReason, so when the class is missing
    // and cleartext is also refused, CLEAR_TEXT_PERMITTED_IS_FALSE is the reason returned.
    fun getAdapterDisabledReason(): AdapterDisabledReason? {
            // Probing for a Meta SDK class by name tells whether the dependency is on the class
            // path without linking against it.
            val isMetaOnBoard = Utils.classExists("com.facebook.ads.InterstitialAd")
            if (!isMetaOnBoard) {
                Logger.error(
                    "$canonicalName not 'on board': class com.facebook.ads.InterstitialAd not found in the class path. Make sure you've declared the meta dependency."
                )
                disabledReason =
                    AdapterDisabledReason.SDK_NOT_INTEGRATED
            }
            // This check runs even when the SDK class was found, and refused cleartext traffic is
            // enough on its own to disable the adapter.
            if (!FairBidHttpUtils.isCleartextPermitted("127.0.0.1")) {
                Logger.error(
                    "$canonicalName not 'on board'.\n" +
                        "Meta performs very poorly when 'clearTextTrafficPermitted' is not enabled.\n" +
                        "Deeming Meta not 'on board' to prevent overall poor performance in this integration.\n" +
                        "Read our documentation for more information: \n" +
                        "https://docs.example/docs/facebook-audience-network"
                )
                disabledReason =
                    AdapterDisabledReason.CLEAR_TEXT_PERMITTED_IS_FALSE
            }
            return disabledReason
        }

    // Holds the most recent result of getAdapterDisabledReason; isOnBoard refreshes it on each
    // call.
    @JvmField
    var disabledReason: AdapterDisabledReason? = null

    override

    fun isOnBoard(): Boolean {
            // Reading the property runs both checks again, so the answer follows the current class
            // path and network security config rather than an earlier result.
            disabledReason = adapterDisabledReason
            return disabledReason == null
        }

    override

    fun getIconResource(): Int =
        R.drawable.fb_ic_network_meta

    override

    fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.BANNER,
            Constants.AdType.REWARDED
        )

    override

    // Lists the same three types as getAllAdTypeCapabilities, so each supported format can also be
    // bid programmatically.
    fun getAllProgrammaticAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.REWARDED,
            Constants.AdType.BANNER
        )

    override
    // Builds the bidding session from the network name, a placement prefix of the instance id and
    // Meta's bidder token; it returns null when the instance id is empty, before any token is
    // requested.
    fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo?{

        val instanceId = network.instanceId
        if (TextUtils.isEmpty(instanceId)) {
            return null
        }

        val bidderToken = BidderTokenProvider.getBidderToken(
            contextReference.applicationContext
        )

        //finally we grab the cleaned instance id
        val applicationId = network.name
        // Stays empty unless an underscore sits after the first character: "123_456" gives "123",
        // while "_456" (underscore at index 0) or "123" give "".
        var placementId = ""
        if (!TextUtils.isEmpty(instanceId) && instanceId!!.indexOf('_') > 0) {
            // Element 0 of the split is the text before the first underscore; later segments are
            // dropped.
            placementId = instanceId.split("_".toRegex()).toTypedArray()[0]
        }

        //return the session
        return ProgrammaticSessionInfo(applicationId, placementId, bidderToken)
    }

    override

    fun getInstanceNameResource(): Int =
        R.string.fb_ts_network_instance_placement_id

    override

    // No credentials are listed and areCredentialsAvailable reports true, so the adapter needs no
    // app-level keys to start.
    fun getCredentialsInfo(): List<String> =
        emptyList()

    override
    fun areCredentialsAvailable(): Boolean = true

    @Throws(
        AdapterException::class
    )
    override
    fun onInit(){}
    override
    // Meta's SDK is initialised here with the application context, not in onInit, which does
    // nothing.
    fun onStart(){
        AudienceNetworkAds.initialize(contextReference.applicationContext)
    }

    public override
    // The returned future is already set only on the failure paths; on the three load paths it
    // goes to a Meta load callback with the cached ad, and this method returns before the load
    // finishes.
    fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult>{
        val future = SettableFuture.create<DisplayableFetchResult>()

        val adType = fetchOptions.adType
        val networkInstanceId = fetchOptions.networkInstanceId
        // An empty instance id leaves nothing to load, so the fetch fails at once as a
        // configuration error.
        if (TextUtils.isEmpty(networkInstanceId)) {
            val fetchFailure = FetchFailure(RequestFailure.CONFIGURATION_ERROR,
                "No placement found.")
            future.set(DisplayableFetchResult(fetchFailure))
            return future
        }
        val context = contextReference.applicationContext
        // Without an application context no Meta ad object can be built, so the fetch fails as an
        // internal error.
        if (context == null) {
            val fetchFailure = FetchFailure(RequestFailure.INTERNAL, "No Activity")
            future.set(DisplayableFetchResult(fetchFailure))
            return future
        }
        when(adType) {
            Constants.AdType.BANNER -> {
                // MREC is checked first, so an MREC request on a tablet still gets the 250-high
                // rectangle; other banners are 90 high on tablets and 50 high elsewhere.
                val adSize: AdSize = if (fetchOptions.internalBannerOptions?.bannerSize === BannerSize.MREC) {
                    AdSize.RECTANGLE_HEIGHT_250
                } else if (fetchOptions.isTablet) {
                    AdSize.BANNER_HEIGHT_90
                } else {
                    AdSize.BANNER_HEIGHT_50
                }
                val adView = AdView(context, networkInstanceId, adSize)
                val adDisplay = AdDisplayFactory.createDisplay("newBuilder().build()")
                val cachedAd = MetaCachedBannerAd(adView, adDisplay)
                val pmnAd = fetchOptions.pmnAd
                // A programmatic ad supplies bid markup, which is attached with withBid so the
                // load uses that bid; without one the same listener is used for a plain load.
                if (pmnAd != null) {
                    Logger.debug("MetaCachedBannerAd - loadPmn() called. PMN = $pmnAd")
                    val listener = MetaBannerLoadCallback(cachedAd, future)
                    val adConfig = cachedAd.adView.buildLoadAdConfig()
                        .withBid(pmnAd.markup)
                        .withAdListener(listener)
                    cachedAd.adView.loadAd(adConfig.build())
                } else {
                    Logger.debug("MetaCachedBannerAd - load() called")
                    val listener = MetaBannerLoadCallback(cachedAd, future)
                    val adConfig = cachedAd.adView.buildLoadAdConfig()
                        .withAdListener(listener)
                    cachedAd.adView.loadAd(adConfig.build())
                }
                return future
            }
            Constants.AdType.INTERSTITIAL -> {
                val interstitialAd = InterstitialAd(context, networkInstanceId)
                val adDisplay = AdDisplayFactory.createDisplay("newBuilder().build()")
                val cachedInterstitialAd = MetaCachedInterstitialAd(interstitialAd, adDisplay)
                // Interstitial loading is posted to the UI thread executor instead of running on
                // the caller's thread as the banner load does.
                uiThreadExecutorService.submit {
                    loadInterstitial(fetchOptions, cachedInterstitialAd, future)
                }
                return future
            }
            Constants.AdType.REWARDED -> {
                val rewardedVideoAd = RewardedVideoAd(context, networkInstanceId)
                val adDisplay = AdDisplayFactory.createDisplay("newBuilder().build()")
                val cachedRewardedVideoAd = MetaCachedRewardedVideoAd(rewardedVideoAd, adDisplay)
                // Rewarded loading is posted to the UI thread executor in the same way as
                // interstitials.
                uiThreadExecutorService.submit {
                    loadRewardedVideo(fetchOptions, cachedRewardedVideoAd, future)
                }
                return future
            }
            else -> {
                // Any ad type other than the three above fails immediately with UNKNOWN.
                val requestFailure = FetchFailure(RequestFailure.UNKNOWN,
                    "Unknown ad type - $adType")
                future.set(DisplayableFetchResult(requestFailure))
                return future
            }
        }
    }
    override

    // After initialisation, returns the device id hash stored in Meta's "FBAdPrefs" preferences
    // (null when absent or without a context) and whether Meta's test mode is on; before that it
    // returns (null, false).
    fun getTestModeInfo(): Pair<String?, Boolean> =
        if (isInitialized) {
            val context = contextReference.applicationContext
            val prefs = context?.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE)
            Pair(prefs?.getString("deviceIdHash", null), AdSettings.isTestMode(context))
        } else {
            Pair(null, false)
        }

    override
    fun hasTestMode(): Boolean = true

    override
    fun setTestMode(enabled: Boolean){
        // Enabling registers the stored device id hash as a Meta test device; disabling clears
        // every registered test device, not just this one.
        if (enabled) {
            val context = contextReference.applicationContext
            val deviceIdHash = context?.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE)
                ?.getString("deviceIdHash", null)
            AdSettings.addTestDevice(deviceIdHash)
        } else {
            AdSettings.clearTestDevices()
        }
    }

    override
    fun setGdprConsent(consent: Int){}
    override
    fun muteAdsOnStart(muteOnStart: Boolean){}

    override
    fun cpraOptOut(cpraOptedOut: Boolean){
        // The base state is updated first, and then Meta's data processing options are set from
        // the same flag: an opt-out of the sale turns on Meta's Limited Data Use.
        super.cpraOptOut(cpraOptedOut)
        Logger.debug("Meta - cpraOptOut: $cpraOptedOut")

        if (cpraOptedOut) {
            // user has opted out
            AdSettings.setDataProcessingOptions(arrayOf("LDU"), 0, 0)
            Logger.debug("AdSettings.setDataProcessingOptions(arrayOf(\"LDU\"), 0, 0)")
        } else {
            // user has not opted out
            AdSettings.setDataProcessingOptions(arrayOf())
            Logger.debug("AdSettings.setDataProcessingOptions(arrayOf())")
        }
    }

    override

    fun isMRECSupported(): Boolean =
        true

    companion object
    {
        const

        val DEFAULT_FLAG: Int = 0

        // Starts the interstitial load with a listener that holds the cached ad and the future;
        // with a programmatic ad it also asks for all cache flags and attaches the bid markup
        // before building the config.
        @JvmStatic
        fun loadInterstitial(
            fetchOptions: FetchOptions,
            cachedInterstitialAd: MetaCachedInterstitialAd,
            future: SettableFuture<DisplayableFetchResult>
        ){

            val pmnAd = fetchOptions.pmnAd
            if (pmnAd != null) {
                Logger.debug("MetaCachedInterstitialAd - loadPmn() called. PMN = $pmnAd")
                val listener = MetaInterstitialLoadCallback(cachedInterstitialAd, future)
                val adConfig = cachedInterstitialAd.interstitialAd.buildLoadAdConfig()
                    .withAdListener(listener)
                adConfig.withCacheFlags(CacheFlag.ALL)
                    .withBid(pmnAd.markup)
                cachedInterstitialAd.interstitialAd.loadAd(adConfig.build())
            } else {
                Logger.debug("MetaCachedInterstitialAd - load() called")
                val listener = MetaInterstitialLoadCallback(cachedInterstitialAd, future)
                val adConfig = cachedInterstitialAd.interstitialAd.buildLoadAdConfig()
                    .withAdListener(listener)
                cachedInterstitialAd.interstitialAd.loadAd(adConfig.build())
            }
        }

        // Starts the rewarded load the same way as loadInterstitial, except that the programmatic
        // path enables failing on cache failure instead of setting cache flags.
        @JvmStatic
        fun loadRewardedVideo(
            fetchOptions: FetchOptions,
            cachedRewardedVideoAd: MetaCachedRewardedVideoAd,
            future: SettableFuture<DisplayableFetchResult>
        ){
            val pmnAd = fetchOptions.pmnAd
            if (pmnAd != null) {
                Logger.debug("MetaCachedRewardedVideoAd - loadPmn() called. PMN = $pmnAd")
                val listener = MetaRewardedLoadCallback(cachedRewardedVideoAd, future)
                val adConfig = cachedRewardedVideoAd.rewardedVideoAd.buildLoadAdConfig()
                    .withAdListener(listener)
                adConfig.withFailOnCacheFailureEnabled(true)
                    .withBid(pmnAd.markup)
                cachedRewardedVideoAd.rewardedVideoAd.loadAd(adConfig.build())
            } else {
                Logger.debug("MetaCachedRewardedVideoAd - load() called")
                val listener = MetaRewardedLoadCallback(cachedRewardedVideoAd, future)
                val adConfig = cachedRewardedVideoAd.rewardedVideoAd.buildLoadAdConfig()
                    .withAdListener(listener)
                cachedRewardedVideoAd.rewardedVideoAd.loadAd(adConfig.build())
            }
        }
    }


    // Translates Meta AdError codes into mediation RequestFailure values; codes 1001 and 1002
    // share NO_FILL, and any code not listed maps to UNKNOWN.
    object ErrorMapper {
        // Maps Meta AdError codes to request failures
        @JvmStatic
        fun toRequestFailure(adError: AdError): RequestFailure {
            return when (adError.errorCode) {
                2000 ->
                    RequestFailure.REMOTE_ERROR
                2001 ->
                    RequestFailure.INTERNAL
                1000 ->
                    RequestFailure.NETWORK_ERROR
                1001,
                1002 -> RequestFailure.NO_FILL
                else -> RequestFailure.UNKNOWN
            }
        }
    }
}
