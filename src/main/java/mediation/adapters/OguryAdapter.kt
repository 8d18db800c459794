/*
 * Connects the Ogury SDK to the FairBid mediation adapter contract. onInit reads the asset key
 * from configuration and onStart uses it to build the Ogury configuration, apply the child-privacy
 * level and start the SDK, so onInit has to run first. performNetworkFetch returns a future right
 * away: it fails the future at once for a missing context, an empty instance id or an unhandled ad
 * type. Otherwise it wraps the ad in a per-type cached object, passes the future to a listener and
 * starts loading. The shared testMode flag decides whether ad unit ids get a suffix, and
 * setGdprConsent turns integer consent into an Ogury consent call.
 */
package mediation.adapters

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
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import com.ogury.cm.OguryChoiceManagerExternal
import com.ogury.ed.OguryBannerAdSize
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration

import java.util.EnumSet
import java.util.concurrent.atomic.AtomicBoolean

class OguryAdapter: NetworkAdapter() {

    /**
     * Set only by onInit and read by onStart and getCredentialsInfo, so before init the
     * credentials line reads "Asset key: null".
     */
    @JvmField
    var assetKey: String? = null
    /**
     * Written by setTestMode and read on every fetch, so a change applies to later fetches only,
     * not to loads already running.
     */
    @JvmField
    val testMode = AtomicBoolean(false)

    override fun getMarketingVersion(): String =
        Ogury.getSdkVersion().toString()

    override fun getMinimumSupportedVersion(): String =
        "5.2.0"

    /**
     * Derived from getAdapterDisabledReason, so the class-path check and its error log run again
     * on each call.
     */
    override fun isOnBoard(): Boolean =
        adapterDisabledReason == null

    /**
     * Looks up the SDK entry class by name and returns SDK_NOT_INTEGRATED when it is absent; null
     * means the adapter can be used.
     */
    override fun getAdapterDisabledReason(): AdapterDisabledReason? =
        if (!Utils.classExists("com.ogury.sdk.Ogury")) {
            Logger.error("OguryAdapter - $canonicalName not 'on board': class com.ogury.sdk.Ogury not found in the class path. Make sure you've declared the Ogury dependency.")
            AdapterDisabledReason.SDK_NOT_INTEGRATED
        } else null

    override fun getNetwork(): Network =
        Network.OGURY
    override fun getPermissions(): List<String> =
        listOf("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE")
    override fun getActivities(): List<String> =
        listOf(
            "io.presage.interstitial.ui.InterstitialActivity",
            "io.presage.interstitial.ui.InterstitialAndroid8TransparentActivity",
            "io.presage.interstitial.ui.InterstitialAndroid8RotableActivity",
            "io.presage.mraid.browser.ShortcutActivity",
            "io.presage.mraid.browser.Android8AndLaterShortcutActivity"
        )

    /**
     * Pairs a fixed description of what test mode does with the current flag value.
     */
    override fun getTestModeInfo(): Pair<String, Boolean> =
        Pair(
            "Appending _test to Ad Unit IDs",
            testMode.get()
        )

    override fun getCredentialsInfo(): List<String> =
        listOf("Asset key: $assetKey")

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> =
        EnumSet.of(
            AdType.INTERSTITIAL,
            AdType.REWARDED,
            AdType.BANNER
        )

    override fun getIconResource(): Int =
        R.drawable.fb_ic_network_ogury

    override fun getInstanceNameResource(): Int =
        R.string.fb_ts_network_instance_ad_unit_id

    /**
     * Only checks that the configuration field is present; onInit separately rejects a null or
     * empty key.
     */
    override fun areCredentialsAvailable(): Boolean = !isConfigEmpty(CONFIG_ASSET_KEY_FIELD)

    @Throws(AdapterException::class)
    override fun onInit() {
        assetKey = configuration.getValue(CONFIG_ASSET_KEY_FIELD)
        // Both null and "" fail here with NOT_CONFIGURED, and assetKey keeps that unusable value.
        if(assetKey.isNullOrEmpty()) {
            throw AdapterException(
                AdapterErrorCode.NOT_CONFIGURED,
                "Ogury's asset key is not present."
            )
        }
    }

    override fun onStart() {
        // Uses the application context and the key stored by onInit; without a successful onInit
        // the key passed here is null.
        val oguryConfiguration = OguryConfiguration.Builder(
            contextReference.applicationContext,
            assetKey
        ).putMonitoringInfo("fyber_fairbid_mediation_version", "3.41.2").build()

        // COPPA applies when either condition holds, for example an adult user with the
        // advertising id disabled still gets privacy level 2.
        val coppaCompliant: Boolean = isAdvertisingIdDisabled || UserInfo.isChild()

        Logger.debug("OguryAdapter - setting COPPA flag with the value of $coppaCompliant")

        // Ogury child privacy treatment: 2 when COPPA applies, 1 otherwise
        val childPrivacy = when (coppaCompliant) {
            true -> 2
            false -> 1
        }

        // The child-privacy level is set before Ogury.start so the SDK starts with it already in
        // place.
        Ogury.applyChildPrivacy(childPrivacy)

        Ogury.start(oguryConfiguration)
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions):
            SettableFuture<DisplayableFetchResult> {
        // Failures complete this future synchronously; in the ad-type branches it is handed to a
        // listener to be completed later.
        val fetchResultFuture = SettableFuture.create<DisplayableFetchResult>()

        // A missing application context ends the fetch with an INTERNAL failure before any other
        // check.
        if(contextReference.applicationContext == null) {
            val fetchFailure = FetchFailure(RequestFailure.INTERNAL,
                "No Activity")
            fetchResultFuture.set(DisplayableFetchResult(fetchFailure))
        }

        else {
            if (fetchOptions.networkInstanceId.isEmpty()) {
                // The message embeds the localized label of the instance-name resource, the same
                // resource getInstanceNameResource returns.
                val failure = FetchFailure(
                    RequestFailure.CONFIGURATION_ERROR,
                    "There's no ${contextReference.applicationContext.getString(R.string.fb_ts_network_instance_ad_unit_id)} defined for this request"
                )
                fetchResultFuture.set(DisplayableFetchResult(failure))
            } else {
                // In test mode Ogury expects the ad unit id suffixed with "_test"
                when (fetchOptions.adType) {
                    AdType.INTERSTITIAL -> {
                        // With test mode on, an instance id "abc" is requested as "abc_test"; the
                        // same rule repeats for rewarded and banner.
                        val adUnitId =
                            if (testMode.get()) "${fetchOptions.networkInstanceId}_test" else fetchOptions.networkInstanceId
                        // Each fetch builds a new wrapper with its own empty AdDisplay, so no ad
                        // state is shared between fetches.
                        val cachedInterstitialAd = OguryInterstitialCachedAd(
                            adUnitId,
                            contextReference,
                            AdDisplay.newBuilder().build()
                        )
                        Logger.debug("OguryCachedInterstitialAd - load() called")
                        // The listener holding the future is attached before load() so that load
                        // callbacks can reach the future.
                        cachedInterstitialAd.lazyAd.value.setListener(
                            OguryCachedInterstitialAdListener(
                                fetchResultFuture,
                                cachedInterstitialAd
                            )
                        )
                        cachedInterstitialAd.lazyAd.value.load()
                    }

                    AdType.REWARDED -> {
                        val adUnitId =
                            if (testMode.get()) "${fetchOptions.networkInstanceId}_test" else fetchOptions.networkInstanceId
                        val cachedRewardedAd = OguryOptinCachedAd(
                            adUnitId,
                            contextReference,
                            AdDisplay.newBuilder().build()
                        )
                        Logger.debug("OguryCachedRewardedAd - load() called")
                        cachedRewardedAd.ad.value.setListener(
                            OguryCachedRewardedAdListener(
                                fetchResultFuture,
                                cachedRewardedAd
                            )
                        )
                        cachedRewardedAd.ad.value.load()
                    }

                    AdType.BANNER -> {
                        val adUnitId =
                            if (testMode.get()) "${fetchOptions.networkInstanceId}_test" else fetchOptions.networkInstanceId
                        val cachedBannerAd = OguryCachedBannerAd(
                            adUnitId, contextReference,
                            AdDisplay.newBuilder().build()
                        )

                        Logger.debug("OguryCachedBannerAd - load() called")

                        // Banners get the ad unit set explicitly on the ad object and a fixed
                        // 320x50 size before loadAd().
                        cachedBannerAd.ad.value.setAdUnit(cachedBannerAd.adUnitId)
                        cachedBannerAd.ad.value.setListener(
                            OguryCachedBannerAdListener(
                                fetchResult = fetchResultFuture, oguryCachedBannerAd = cachedBannerAd
                            )
                        )
                        cachedBannerAd.ad.value.setAdSize(OguryBannerAdSize.SMALL_BANNER_320x50)
                        cachedBannerAd.ad.value.loadAd()

                    }

                    else -> {
                        // Any type outside the three listed in getAllAdTypeCapabilities fails with
                        // INTERNAL.
                        val fetchFailure = FetchFailure(
                            RequestFailure.INTERNAL,
                            "Ad type ${fetchOptions.adType} is not supported"
                        )
                        fetchResultFuture.set(DisplayableFetchResult(fetchFailure))
                    }
                }
            }
        }
        return fetchResultFuture
    }

    /**
     * Muting is not passed to Ogury; the call does nothing.
     */
    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun setGdprConsent(gdprConsent: Int) {
        // 0 maps to FALSE, 1 to TRUE, and any other value such as -1 to UNDEFINED.
        val consent =  when(gdprConsent) {
            0 -> GdprConsentStatus.FALSE
            1 -> GdprConsentStatus.TRUE
            else -> GdprConsentStatus.UNDEFINED
        }
        // Consent is sent with the "CUSTOM" source only when the mapped status has a non-null
        // value; otherwise nothing is sent.
        consent.value?.let { OguryChoiceManagerExternal.setConsent(it, "CUSTOM") }
    }

    override fun hasTestMode(): Boolean = true

    override fun setTestMode(enabled: Boolean) {
        // The previous value is discarded; only the new flag matters for later fetches.
        testMode.getAndSet(enabled)
    }
    companion object {
        /**
         * The configuration field read by both areCredentialsAvailable and onInit.
         */
        private const val CONFIG_ASSET_KEY_FIELD = "asset_key"
    }
}
