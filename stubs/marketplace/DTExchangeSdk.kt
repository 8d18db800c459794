// Stand-in for the exchange SDK (an ad service that is not available here): SDK facade and bridge, only the members that the project calls.
package marketplace

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/** Same facade under the name DeviceInfoProvider uses. */
typealias MarketplaceSdk = DTExchangeSdk

class DTExchangeSdk private constructor(private val context: Context?, val appId: String) : MarketplaceBridge {
    fun interface InitListener { fun onInitialized(error: MarketplaceError?) }

    private val main = Handler(Looper.getMainLooper())
    var isMuted = false
        private set

    fun setMuted(muted: Boolean) { isMuted = muted }

    private fun <T> load(placementId: String, make: () -> T?, loaded: (T) -> Unit, failed: (MarketplaceError) -> Unit) {
        main.post {
            val ad = if (placementId.isBlank()) null else make()
            if (ad != null) loaded(ad)
            else failed(MarketplaceError(if (placementId.isBlank()) 1 else 2, if (placementId.isBlank()) "Invalid placement id" else "No context to build the ad"))
        }
    }

    override fun loadInterstitial(placementId: String, auctionResponseBody: JSONObject, headers: Map<String, String>, listener: InterstitialLoadListener) =
        load(placementId, { CachedAd() }, listener::onInterstitialLoaded, listener::onLoadFailed)

    override fun loadAd(placementId: String, auctionResponseBody: JSONObject, headers: Map<String, String>, listener: RewardedLoadListener) =
        load(placementId, { MarketplaceRewardedAd() }, listener::onRewardedLoaded, listener::onLoadFailed)

    override fun loadBannerAd(placementId: String, auctionResponseBody: JSONObject, headers: Map<String, String>, listener: BannerLoadListener) =
        load(placementId, { context?.let { MarketplaceBanner(it) } }, listener::onBannerLoaded, listener::onLoadFailed)

    companion object {
        @Volatile var isChildAudience = false
            private set

        /** Starts the SDK for an app id; success is posted to the optional listener on the main thread. */
        @JvmStatic @JvmOverloads
        fun initialize(context: Context?, appId: String, sdkVersion: String, loggingEnabled: Boolean, listener: InitListener? = null): DTExchangeSdk {
            val sdk = DTExchangeSdk(context?.applicationContext ?: context, appId)
            if (listener != null) sdk.main.post { listener.onInitialized(null) }
            return sdk
        }

        @JvmStatic fun getVersion(): String = "8.3.1"

        @JvmStatic fun getRendererVersion(): String = "8.3.1"

        @JvmStatic fun currentAudienceIsAChild() { isChildAudience = true }
    }
}
