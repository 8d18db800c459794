/*
 * Integrates the Chartboost SDK as a mediation network that serves interstitial and rewarded ads.
 * Setup runs in two steps: onInit reads the app id and signature from the configuration and
 * rejects blank values, then onStart passes them to Chartboost along with a COPPA flag and a
 * logging level, so onInit must come first. performNetworkFetch creates a cached ad for the
 * requested type and starts an SDK cache request whose callback later completes the returned
 * future. Programmatic requests, missing locations and other ad types get an immediate failure
 * instead. The consent methods forward GDPR and CCPA choices to Chartboost through the application
 * context.
 */
package mediation.adapters

import android.Manifest
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.LoggingLevel
import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.privacy.model.CCPA
import com.chartboost.sdk.privacy.model.COPPA
import com.chartboost.sdk.privacy.model.GDPR
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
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
import java.util.EnumSet

internal class ChartboostAdapter : NetworkAdapter() {
    /**
     * Filled by onInit from the configuration and read by onStart; it stays empty until onInit has
     * run.
     */
    var appId = ""
    var appSignature = ""
    override fun getNetwork(): Network =
        Network.CHARTBOOST
    /**
     * Reports "?" when the SDK class is not on the classpath, so no Chartboost method is called in
     * that case.
     */
    override fun getMarketingVersion(): String =
        if (isOnBoard()) Chartboost.getSDKVersion() else "?"
    override fun getMinimumSupportedVersion(): String =
        "9.1.0"
    override fun getActivities(): List<String> =
        listOf(
            "com.chartboost.sdk.view.CBImpressionActivity",
        )
    override fun getPermissions(): List<String> =
        listOf(
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
        )
    /**
     * Only checks that both configuration entries are non-empty; onInit goes further and also
     * rejects values that are merely blank.
     */
    override fun areCredentialsAvailable(): Boolean =
        !isConfigEmpty(CONFIG_APP_ID) && !isConfigEmpty(CONFIG_APP_SIGNATURE)
    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.REWARDED,
        )
    override fun getIconResource(): Int =
        R.drawable.fb_ic_network_chartboost
    /**
     * If there is no configuration, string concatenation turns the null value into the text
     * "null".
     */
    override fun getCredentialsInfo(): List<String> =
        listOf(
            "App ID: " + getConfiguration()?.getValue(CONFIG_APP_ID),
            "Signature: " + getConfiguration()?.getValue(CONFIG_APP_SIGNATURE)
        )
    override fun getInstanceNameResource(): Int =
        R.string.fb_ts_network_instance_named_location
    override fun getInterceptor(): AbstractInterceptor =
        ChartboostInterceptor
    override fun isOnBoard(): Boolean =
        Utils.classExists("com.chartboost.sdk.Chartboost")

    /**
     * A missing value falls back to an empty string and then fails the blank check; for example,
     * an app id of "" or "  " throws NOT_CONFIGURED.
     */
    override fun onInit() {
        appId = getConfiguration()?.getValue(CONFIG_APP_ID) ?: ""
        appSignature = getConfiguration()?.getValue(CONFIG_APP_SIGNATURE) ?: ""
        if (appId.isBlank() || appSignature.isBlank()) {
            throw AdapterException(
                AdapterErrorCode.NOT_CONFIGURED,
                "Chartboost app id or signature not defined, SDK won't start"
            )
        }
    }

    override fun onStart() {
        val context = contextReference?.applicationContext
        // Without an application context the start is reported as failed and no SDK call is made.
        if (context == null) {
            adapterStarted.set(false)
        } else {
            Chartboost.startWithAppId(context, appId, appSignature, ChartboostStartListener(this))
            // Either condition marks the user as child-directed; for example, a disabled
            // advertising id gives COPPA(true) whatever UserInfo reports.
            val isChildDirected = isAdvertisingIdDisabled || UserInfo.isChild()
            Logger.debug("ChartboostAdapter - setting COPPA flag with the value of $isChildDirected")
            Chartboost.addDataUseConsent(context, COPPA(isChildDirected))
            // SDK logging follows the adapter's Logger: all output when it is enabled, none
            // otherwise.
            Chartboost.setLoggingLevel(if (Logger.isEnabled()) LoggingLevel.ALL else LoggingLevel.NONE)
        }
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // This future is returned only for the immediate failures; supported ad types return the
        // cached ad's own fetchFuture instead.
        val resultFuture = SettableFuture.create<DisplayableFetchResult>()
        // The instance id serves as the Chartboost location, so an empty one fails as a
        // configuration error.
        if (fetchOptions.networkInstanceId.isEmpty()) {
            resultFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "No location found."
                    )
                )
            )
        } else {
            when (fetchOptions.adType) {
                Constants.AdType.INTERSTITIAL -> {
                    val cachedAd = ChartboostInterstitialCachedAd(
                        fetchOptions.networkInstanceId,
                        ChartboostInterceptor,
                        AdDisplayFactory.createDisplay("newBuilder().build()")
                    )
                    val pmnAd = fetchOptions.pmnAd
                    // A programmatic (PMN) request is answered with NO_FILL straight away and
                    // never reaches the SDK.
                    if (pmnAd != null) {
                        Logger.debug("ChartboostInterstitialCachedAd - loadPmn() called. PMN = $pmnAd")
                        cachedAd.fetchFuture.set(
                            DisplayableFetchResult(
                                FetchFailure(
                                    RequestFailure.NO_FILL,
                                    "Chartboost does not have programmatic interstitials."
                                )
                            )
                        )
                        // Returning here means no SDK Interstitial is ever created for this
                        // request.
                        return cachedAd.fetchFuture
                    }
                    Logger.debug("ChartboostInterstitialCachedAd - load() called")
                    val interstitial = Interstitial(cachedAd.location, CachedAdInterstitialCallback(cachedAd))
                    // The SDK ad is kept on the cached ad before cache() is called. The callback
                    // later completes cachedAd.fetchFuture, which is what gets returned.
                    cachedAd.interstitialAd = interstitial
                    interstitial.cache()
                    return cachedAd.fetchFuture
                }
                Constants.AdType.REWARDED -> {
                    // The rewarded branch mirrors the interstitial one: the same location
                    // handling, PMN short-circuit and cache-then-return order, but with a rewarded
                    // callback.
                    val cachedAd = ChartboostRewardedCachedAd(
                        fetchOptions.networkInstanceId,
                        ChartboostInterceptor,
                        AdDisplayFactory.createDisplay("newBuilder().build()")
                    )
                    val pmnAd = fetchOptions.pmnAd
                    if (pmnAd != null) {
                        Logger.debug("ChartboostRewardedCachedAd - loadPmn() called. PMN = $pmnAd")
                        cachedAd.fetchFuture.set(
                            DisplayableFetchResult(
                                FetchFailure(
                                    RequestFailure.NO_FILL,
                                    "Chartboost does not have programmatic rewarded ads."
                                )
                            )
                        )
                        return cachedAd.fetchFuture
                    }
                    Logger.debug("ChartboostRewardedCachedAd - load() called")
                    val rewarded = Rewarded(cachedAd.location, ChartboostRewardedCallback(cachedAd))
                    cachedAd.rewardedAd = rewarded
                    rewarded.cache()
                    return cachedAd.fetchFuture
                }
                else -> resultFuture.set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.CONFIGURATION_ERROR,
                            "Chartboost does not support the selected placement type"
                        )
                    )
                )
            }
        }
        // Reached for an empty instance id or an unsupported ad type, both of which have already
        // completed with CONFIGURATION_ERROR.
        return resultFuture
    }

    override fun setGdprConsent(gdprConsent: Int) {
        val context = contextReference?.applicationContext
        if (context == null) {
            Logger.debug("Chartboost - Cannot set GDPR consent - Context is null")
        } else {
            // Only 0 and 1 are mapped, to non-behavioral and behavioral consent; any other value
            // leaves the Chartboost GDPR setting untouched.
            when (gdprConsent) {
                0 -> {
                    Chartboost.addDataUseConsent(context, GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL))
                }
                1 -> {
                    Chartboost.addDataUseConsent(context, GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL))
                }
            }
        }
    }

    override fun muteAdsOnStart(mute: Boolean) {
        // no-op
    }

    override fun cpraOptOut(optOut: Boolean) {
        // The base class handles the opt-out first; the Chartboost call then mirrors it, with true
        // becoming OPT_OUT_SALE and false OPT_IN_SALE.
        super.cpraOptOut(optOut)
        val context = contextReference?.applicationContext
        if (context == null) {
            Logger.debug("Chartboost - Cannot set CCPA consent - Context is null")
        } else {
            val ccpaConsent = if (optOut) {
                CCPA.CCPA_CONSENT.OPT_OUT_SALE
            } else {
                CCPA.CCPA_CONSENT.OPT_IN_SALE
            }
            Chartboost.addDataUseConsent(context, CCPA(ccpaConsent))
        }
    }

    override fun clearCcpaString() {
        super.clearCcpaString()
        val context = contextReference?.applicationContext
        if (context == null) {
            Logger.debug("Chartboost - Cannot reset CCPA consent - Context is null")
        } else {
            // Clears the Chartboost consent entry named us_privacy after the base class has reset
            // its own CCPA string.
            Chartboost.clearDataUseConsent(context, "us_privacy")
        }
    }

    /**
     * Start completes asynchronously; the outcome arrives through the ChartboostStartListener
     * passed to startWithAppId.
     */
    override fun isAdapterStartAsync(): Boolean =
        true

    companion object {
        /**
         * Configuration keys read by onInit, areCredentialsAvailable and getCredentialsInfo.
         */
        private const val CONFIG_APP_ID = "app_id"
        private const val CONFIG_APP_SIGNATURE = "app_signature"
    }
}
