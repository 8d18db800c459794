/*
 * Integrates AdColony as a network that serves only banners. Start configures the SDK with the
 * app_id setting and reports its outcome later, from AdColony's callback. Each banner fetch asks
 * AdColony for an ad view for the instance id. The returned future is completed later by
 * AdColonyBannerListener, which is given that future and a new AdColonyCachedBannerAd to fill. Any
 * other ad type fails the fetch immediately.
 */
package mediation.adapters

import com.adcolony.sdk.AdColony
import com.fyber.fairbid.ads.RequestFailure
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
import java.util.EnumSet

/** The AdColony adapter: configures AdColony with the app id and fetches banners by zone id. */
class AdColonyAdapter : NetworkAdapter() {
    override fun getNetwork(): Network = Network.ADCOLONY

    override fun getMarketingVersion(): String = AdColony.getSDKVersion()

    override fun getMinimumSupportedVersion(): String = "4.0.0"

    override fun getActivities(): List<String> = emptyList()

    override fun getPermissions(): List<String> = emptyList()

    override fun getCredentialsInfo(): List<String> = listOf("App ID: ${configuration.getValue("app_id")}")

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> = EnumSet.of(AdType.BANNER)

    override fun getIconResource(): Int = R.drawable.fb_ic_network_adcolony

    /**
     * The network counts as present only when the AdColony SDK class can be found at runtime.
     */
    override fun isOnBoard(): Boolean = Utils.classExists("com.adcolony.sdk.AdColony")

    override fun areCredentialsAvailable(): Boolean = !isConfigEmpty("app_id")

    /**
     * True because onStart reports its outcome later, from AdColony's configure callback, and not
     * when it returns.
     */
    override fun isAdapterStartAsync(): Boolean = true

    override fun onInit() {
    }

    override fun onStart() {
        // The callback's success flag decides whether the adapter is reported as started or as
        // failed with an UNKNOWN adapter error.
        AdColony.configure(contextReference.applicationContext, configuration.getValue("app_id")) { success ->
            if (success) reportAdapterStarted() else reportAdapterFailedToStart("AdColony failed to configure", AdapterException(AdapterErrorCode.UNKNOWN, "AdColony failed to configure"))
        }
    }

    override fun muteAdsOnStart(mute: Boolean) {
    }

    override fun setGdprConsent(gdprConsent: Int) {
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val fetchResult = SettableFuture.create<DisplayableFetchResult>()
        if (fetchOptions.adType == AdType.BANNER) {
            AdColony.requestAdView(fetchOptions.networkInstanceId, AdColonyBannerListener(fetchResult, AdColonyCachedBannerAd(AdDisplay.newBuilder().build())))
        } else {
            // The future is completed at once, so a request for an interstitial, for example, gets
            // an INTERNAL failure without any call to AdColony.
            fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "AdColony does not serve ${fetchOptions.adType} ads")))
        }
        return fetchResult
    }
}
