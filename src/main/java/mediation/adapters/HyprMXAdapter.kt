/*
 * Adapts the HyprMX SDK to the NetworkAdapter contract: it reports the network, versions and
 * credentials, and starts HyprMX asynchronously, reporting the adapter's start from HyprMX's
 * initialisation callback. It declares no ad type capabilities, and every fetch fails at once with
 * an INTERNAL failure. The mute and GDPR calls do nothing.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXIf
import java.util.EnumSet
import java.util.UUID

/** The HyprMX adapter: starts HyprMX with the distributor id and the user's id; it fetches no ads yet. */
class HyprMXAdapter : NetworkAdapter() {
    /** Reports the adapter started, or failed to start, when HyprMX's initialisation finishes. */
    inner class InitializationListener : HyprMXIf.HyprMXInitializationListener {
        override fun onInitialized(success: Boolean) {
            if (success) {
                // The init parameters are marked initialised before the start is reported, so
                // whatever reads them after the report sees true.
                initParams?.initialized?.set(true)
                reportAdapterStarted()
            } else {
                // The message and exception carry no detail from HyprMX, which reports only a
                // boolean.
                reportAdapterFailedToStart("HyprMX failed to initialise", AdapterException(AdapterErrorCode.UNKNOWN, "HyprMX failed to initialise"))
            }
        }
    }

    /**
     * Set in onStart just before initialize, so the listener can reach it; null before onStart.
     */
    private var initParams: HyprMxInitParams? = null

    override fun getNetwork(): Network = Network.HYPRMX

    override fun getMarketingVersion(): String = HyprMX.getVersion()

    override fun getMinimumSupportedVersion(): String = "6.0.0"

    override fun getActivities(): List<String> = emptyList()

    override fun getPermissions(): List<String> = emptyList()

    override fun getCredentialsInfo(): List<String> = listOf("Distributor ID: ${configuration.getValue("distributor_id")}")

    /**
     * An empty set: the adapter offers no ad type, in line with fetches that always fail.
     */
    override fun getAllAdTypeCapabilities(): EnumSet<AdType> = EnumSet.noneOf(AdType::class.java)

    override fun getIconResource(): Int = R.drawable.fb_ic_network_hyprmx

    /**
     * The SDK counts as on board when its core class is on the classpath.
     */
    override fun isOnBoard(): Boolean = Utils.classExists("com.hyprmx.android.sdk.core.HyprMX")

    /**
     * onStart reads distributor_id with !!, so it relies on this being true.
     */
    override fun areCredentialsAvailable(): Boolean = !isConfigEmpty("distributor_id")

    /**
     * An async start: onStart returns before HyprMX finishes, and InitializationListener reports
     * the outcome.
     */
    override fun isAdapterStartAsync(): Boolean = true

    override fun onInit() {
    }

    /** HyprMX needs a user id: the app's user id, or an anonymous one when the app set none. */
    override fun onStart() {
        // When the app set no user id, a random one is made on each start, so it is not kept
        // across starts.
        val userId = UserInfo.getRawUserId() ?: UUID.randomUUID().toString()
        val params = HyprMxInitParams(HyprMX, contextReference, configuration.getValue("distributor_id")!!, userId, true, InitializationListener())
        initParams = params
        // The consent comes from HyprMxInitParams.consentStatus, not from this adapter's
        // setGdprConsent, which has an empty body.
        params.hyprMX.initialize(params.contextReference.applicationContext, params.distributorId, params.userId, HyprMxInitParams.consentStatus, params.initListener)
    }

    override fun muteAdsOnStart(mute: Boolean) {
    }

    override fun setGdprConsent(gdprConsent: Int) {
    }

    /**
     * The future is completed before it is returned, so callers see the failure at once.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> =
        SettableFuture.create<DisplayableFetchResult>().apply {
            set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "HyprMX does not serve ${fetchOptions.adType} ads here")))
        }
}
