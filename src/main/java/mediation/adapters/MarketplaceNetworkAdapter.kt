/*
 * Connects the DT Exchange SDK to the mediation layer as a network adapter. Construction
 * initializes the SDK with the application context and keeps the returned instance, which mute
 * handling and every cached ad then share. A fetch does not request an ad itself. It takes the
 * placement and the marketplace auction response from the fetch options, builds a cached ad of the
 * requested type, and hands that ad the response body, the headers and the future to load. Missing
 * inputs or an UNKNOWN type complete the future at once with an internal failure.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import marketplace.DTExchangeSdk
import java.util.EnumSet

class MarketplaceNetworkAdapter(
    contextRef: ContextReference,
    appId: String,
    fairBidSdkVersion: String,
    loggingEnabled: Boolean
) : NetworkAdapter() {

    private val sdk: DTExchangeSdk

    /**
     * Callers can pass only a context and an app id; the version string is fixed, and logging
     * follows the global Logger setting.
     */
    @JvmOverloads
    public constructor(
        contextReference: ContextReference,
        appId: String
    ) : this(contextReference, appId, "3.41.2", Logger.isEnabled())


    /**
     * This runs with the primary constructor, which the secondary one delegates to, so the SDK is
     * initialized whichever constructor is used.
     */
    init {
        sdk = DTExchangeSdk.initialize(
            contextRef.applicationContext,
            appId,
            fairBidSdkVersion,
            loggingEnabled
        )
    }

    override fun getActivities(): List<String> =
        listOf(
            "com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity",
            "com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore",
            "com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity",
        )

    /**
     * UNKNOWN is absent here, and performNetworkFetch rejects it again.
     */
    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    /**
     * The adapter reports no credentials to check: availability is always true and the info list
     * is empty.
     */
    override fun areCredentialsAvailable(): Boolean = true

    override fun getCredentialsInfo(): List<String> =
        listOf()

    override fun getIconResource(): Int =
        R.drawable.fb_dt_turbine

    override fun getMarketingVersion(): String =
        DTExchangeSdk.getVersion()

    override fun getMinimumSupportedVersion(): String =
        "8.1.0"

    override fun getNetwork(): Network =
        Network.FYBERMARKETPLACE
    override fun getPermissions(): List<String> =
        listOf(
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.INTERNET"
        )

    /**
     * The consent-derived flag becomes the shared SDK instance's mute state as is.
     */
    override fun muteAdsOnStart(gdprConsentMuteAds: Boolean) {
        sdk.setMuted(gdprConsentMuteAds)
    }

    override fun isMRECSupported(): Boolean {
        return true;
    }

    /**
     * Only the child case acts here; the SDK itself was already initialized in the constructor.
     */
    override fun onInit() {
        Logger.debug("MarketplaceAdapter - Initializing DT Exchange...")
        if (UserInfo.isChild()) {
            Logger.debug(
                "MarketplaceAdapter - " +
                        "The user is age restricted - calling " +
                        "MarketplaceBridge.currentAudienceIsAChild()\u2026"
            )
            Logger.debug(
                    "MarketplaceAdapter - " +
                            "setting COPPA flag with the value of true"
            )

            DTExchangeSdk.currentAudienceIsAChild()
        }
    }

    override fun isOnBoard(): Boolean = true

    override fun onStart() {
        // Nothing to do here
    }

    /**
     * Every branch except a known ad type completes the future here; for a known type the future
     * is passed to the cached ad's load instead.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        val auctionResponse = fetchOptions.marketplaceAuctionResponse
        // Null when either the placement or its id is missing.
        val placementId = fetchOptions.placement?.id?.toString()

        // The checks run in order, so options lacking both inputs report only the missing
        // placement. In the else branch both values are smart-cast to non-null.
        when {
            placementId == null -> result.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        "Missing placement in the fetch options"
                    )
                )
            )
            auctionResponse == null -> result.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        "Missing auction response"
                    )
                )
            )
            else -> {
                val body = auctionResponse.auctionResponseBody
                val headers = auctionResponse.headers
                // Each type gets its own cached-ad class and a fresh AdDisplay; only banners also
                // receive the UI-thread executor.
                val cachedAd = when (fetchOptions.adType) {
                    Constants.AdType.INTERSTITIAL -> MarketplaceCachedInterstitialAd(
                        contextReference,
                        placementId,
                        sdk,
                        AdDisplay.newBuilder().build()
                    )
                    Constants.AdType.REWARDED -> MarketplaceCachedRewardedAd(
                        contextReference,
                        placementId,
                        sdk,
                        AdDisplay.newBuilder().build()
                    )
                    Constants.AdType.BANNER -> MarketplaceCachedBannerAd(
                        contextReference,
                        uiThreadExecutorService,
                        placementId,
                        sdk,
                        AdDisplay.newBuilder().build()
                    )
                    // This branch sets the failure itself and yields null, which skips the load
                    // call below.
                    Constants.AdType.UNKNOWN -> {
                        Logger.error(
                            "MarketplaceAdapter - fetch for marketplace adapter called for an UNKNOWN ad format. " +
                                    "This should never happen\u2122 and it's probably a \uD83D\uDC1E"
                        )
                        result.set(
                            DisplayableFetchResult(
                                FetchFailure(
                                    RequestFailure.INTERNAL,
                                    "fetch for marketplace adapter called for an UNKNOWN ad format. " +
                                            "This should never happen\u2122 and it's probably a \uD83D\uDC1E"
                                )
                            )
                        )
                        null
                    }
                }
                cachedAd?.load(result, body, headers)
            }
        }

        return result
    }


    override fun setGdprConsent(gdprConsent: Int) {
    }

    override fun shouldStartOnInit(): Boolean = true
}
