/*
 * Integrates Mintegral into FairBid's NetworkAdapter lifecycle. onStart initializes MBridge
 * asynchronously with the configured app id and key, and its callback reports whether the start
 * succeeded. performNetworkFetch creates a new future per request and branches on ad type.
 * Interstitials load through MintegralCachedInterstitialAd, which also receives any auction
 * markup. Banners load through an MBBannerView stored on a MintegralCachedBannerAd, with a
 * BannerAdListenerAdapter as the listener. The mute flag set by muteAdsOnStart applies only to
 * interstitials created after it changes.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.mintegral.MintegralInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBConfiguration
import com.mbridge.msdk.out.MBridgeSDK
import java.util.EnumSet

/** The Mintegral adapter: starts MBridge with the app id and key, and fetches banners and interstitials (for the unit, or from a won bid's token). */
class MintegralAdapter : NetworkAdapter() {
    /**
     * Read at fetch time and passed to each new interstitial.
     */
    private var muted = false

    override fun getNetwork(): Network = Network.MINTEGRAL

    override fun getMarketingVersion(): String = MBConfiguration.SDK_VERSION

    override fun getMinimumSupportedVersion(): String = "16.0.0"

    override fun getActivities(): List<String> = emptyList()

    override fun getPermissions(): List<String> = emptyList()

    /**
     * Lists the same two configuration values that onStart passes to MBridge.
     */
    override fun getCredentialsInfo(): List<String> =
        listOf("App ID: ${configuration.getValue("app_id")}", "App key: ${configuration.getValue("app_key")}")

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> = EnumSet.of(AdType.INTERSTITIAL, AdType.BANNER)

    override fun getIconResource(): Int = R.drawable.fb_ic_network_mintegral

    /**
     * Counts as on board when the MBridge SDK class is present at runtime.
     */
    override fun isOnBoard(): Boolean = Utils.classExists("com.mbridge.msdk.out.MBridgeSDK")

    /**
     * Both the app id and the app key must be present; either one alone fails.
     */
    override fun areCredentialsAvailable(): Boolean = !isConfigEmpty("app_id") && !isConfigEmpty("app_key")

    override fun getInterceptor(): AbstractInterceptor = MintegralInterceptor

    /**
     * Async start: the adapter counts as started only when onInitSuccess calls
     * reportAdapterStarted.
     */
    override fun isAdapterStartAsync(): Boolean = true

    override fun onInit() {
    }

    override fun onStart() {
        MBridgeSDK.init(contextReference.applicationContext, configuration.getValue("app_id"), configuration.getValue("app_key"),
            object : MBridgeSDK.SDKInitStatusListener {
                override fun onInitSuccess() = reportAdapterStarted()

                // Every init failure maps to UNKNOWN, carrying the SDK's message.
                override fun onInitFail(errorMsg: String) = reportAdapterFailedToStart(errorMsg, AdapterException(AdapterErrorCode.UNKNOWN, errorMsg))
            })
    }

    override fun muteAdsOnStart(mute: Boolean) {
        muted = mute
    }

    override fun setGdprConsent(gdprConsent: Int) {
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val fetchResult = SettableFuture.create<DisplayableFetchResult>()
        // For both formats, the network instance id is used as the Mintegral unit id.
        val unitId = fetchOptions.networkInstanceId
        when (fetchOptions.adType) {
            AdType.INTERSTITIAL ->
                MintegralCachedInterstitialAd(unitId, contextReference, muted, fetchOptions.pmnAd?.markup, AdDisplay.newBuilder().build()).load(fetchResult)
            AdType.BANNER -> {
                val bannerAd = MintegralCachedBannerAd(unitId, contextReference, screenUtils, MintegralInterceptor, AdDisplay.newBuilder().build())
                // Created on the application context and stored on the cached ad before load
                // starts.
                val bannerView = MBBannerView(contextReference.applicationContext).also { bannerAd.bannerView = it }
                bannerView.load(unitId, bannerAd.bannerSize, BannerAdListenerAdapter(bannerAd, fetchResult))
            }
            else -> fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "Mintegral does not serve ${fetchOptions.adType} ads")))
        }
        // Returned before loading finishes; callers wait on it for the outcome.
        return fetchResult
    }
}
