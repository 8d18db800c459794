/*
 * Loads AdMob interstitial, rewarded and banner ads for the mediation layer, and generates bidding
 * query info. performNetworkFetch first checks the context and the placement id, then queues a
 * load on the UI thread executor for the ad type. Each load helper builds a cached-ad wrapper and
 * an ad request, and hands the load a listener that holds the SettableFuture the fetch already
 * returned. When a PMN ad is present, the request is built as a bidding load and carries the PMN
 * markup. getProgrammaticSessionInfo blocks its caller on a latch until SessionInfoCallback fills
 * in a shared reference. createActivityCheck connects AdMob's ad activity to the matcher and
 * processor objects for the ad type.
 */
package mediation.adapters

import android.app.Activity
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.admob.AdMobInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.rewarded.RewardedAd
import java.util.EnumSet
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * FairBid Adapter implementation for AdMob.
 */
class AdMobNetworkAdapter : GamAdapter(), ProgrammaticNetworkAdapter {

    override fun getNetwork(): Network =
        Network.ADMOB

    override fun getIconResource(): Int =
        R.drawable.fb_ic_network_admob

    /**
     * The same interceptor object also serves as the metadata provider for cached interstitial and
     * rewarded ads, and it decides activity ad types in AdActivityMatcher and AdActivityProcessor.
     */
    override fun getInterceptor(): AbstractInterceptor =
        AdMobInterceptor

    /**
     * The ad types that may be requested via programmatic means.
     */
    override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<AdType> = supportedAdTypes


    /**
     * Blocks the calling thread until query generation finishes; an interrupt while waiting is
     * thrown to the caller as InterruptedException.
     */
    @Throws(InterruptedException::class)
    override fun getProgrammaticSessionInfo(network: NetworkModel, mediationRequest: MediationRequest): ProgrammaticSessionInfo? {
        // The latch has a count of one and is released once. Either SessionInfoCallback releases
        // it in onSuccess or onFailure, or the elvis branch below releases it when the ad type has
        // no AdFormat. Without that branch, await would block forever for any type other than the
        // three mapped ones.
        val countDownLatch = CountDownLatch(1)
        // Written by SessionInfoCallback only on success; otherwise element stays null.
        val ref: Ref.ObjectRef<ProgrammaticSessionInfo> = Ref.ObjectRef()

        // Convert our ad type to the ad format that AdMob is expecting
        val adFormat = when (network.adType) {
            AdType.INTERSTITIAL -> AdFormat.INTERSTITIAL
            AdType.REWARDED -> AdFormat.REWARDED
            AdType.BANNER -> AdFormat.BANNER
            else -> null
        }

        // Build an ad request
        adFormat?.let {
            // Unlike the fetch path, this request is built from the MediationRequest instead of
            // FetchOptions, and always as a bidding load.
            val adRequest = createAdRequestBuilder<AdRequest.Builder>(
                shouldUseBiddingLoad = true,
                mediationRequest = mediationRequest
            ).build()

            // Call the query info generate method that will call
            // the callback upon success or failure
            val sessionInfoCallback = SessionInfoCallback(ref, this, countDownLatch)
            // The application context is used here, so no foreground activity is needed to produce
            // query info.
            QueryInfo.generate(contextReference.applicationContext, adFormat, adRequest, sessionInfoCallback)
        } ?: countDownLatch.countDown()

        // Wait until we've heard back from the callback before returning the ref
        countDownLatch.await()
        // Null in two cases: the ad type mapped to no format, or generation reported failure.
        return ref.element
    }

    /**
     * Returns the future at once. For the three supported types, the queued load's listener or
     * GAMCachedBannerAd completes it later; every failure found here is set before the return. For
     * example, an empty networkInstanceId yields a CONFIGURATION_ERROR result, and no task is
     * queued.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val fetchResult = SettableFuture.create<DisplayableFetchResult>()
        val adType = fetchOptions.adType
        val placementId = fetchOptions.networkInstanceId

        // Checked before anything is queued, because every load below passes the application
        // context to AdMob.
        if (contextReference.applicationContext == null) {
            val failure = FetchFailure(RequestFailure.INTERNAL, "Something is wrong with FairBid")
            fetchResult.set(DisplayableFetchResult(failure))
            return fetchResult
        }

        // An empty instance id means no ad unit to request, so the fetch ends with a configuration
        // error.
        if (placementId.isEmpty()) {
            val failure = FetchFailure(
                RequestFailure.CONFIGURATION_ERROR,
                "Ad Unit not found."
            )
            fetchResult.set(DisplayableFetchResult(failure))
            return fetchResult
        }

        when (adType) {
            AdType.INTERSTITIAL -> {
                // Interstitial and rewarded loads run on the UI thread executor, with this adapter
                // passed in as the owner of the context, the executor and the activity check.
                uiThreadExecutorService.execute {
                    loadInterstitialAd(placementId, this, adType, fetchOptions, fetchResult)
                }
            }
            AdType.REWARDED -> {
                uiThreadExecutorService.execute {
                    loadRewardedAd(placementId, this, adType, fetchOptions, fetchResult)
                }
            }
            AdType.BANNER -> {
                // The banner needs an activity, and it is captured now, before the task is queued.
                // If none is in the foreground, the future fails with INTERNAL and nothing loads.
                val activity = contextReference.foregroundActivity
                if (activity != null) {
                    uiThreadExecutorService.execute {
                        loadBannerAd(placementId, activity, fetchOptions, this, fetchResult)
                    }
                } else {
                    val failure = FetchFailure(RequestFailure.INTERNAL, "There's no activity")
                    fetchResult.set(DisplayableFetchResult(failure))
                }
            }
            else -> {
                // Any other ad type fails with UNKNOWN, and the message names the type.
                val failure = FetchFailure(RequestFailure.UNKNOWN, "Unknown ad type - $adType")
                fetchResult.set(DisplayableFetchResult(failure))
            }
        }

        return fetchResult
    }

    /**
     * Builds the rewarded wrapper, then chooses one of two paths: a bidding load that carries the
     * PMN markup, or a plain load with shouldUseBiddingLoad false. On both paths
     * AdMobRewardedListener receives the wrapper and the future.
     */
    private fun loadRewardedAd(
        placementId: String,
        adMobNetworkAdapter: AdMobNetworkAdapter,
        adType: AdType,
        fetchOptions: FetchOptions,
        fetchResult: SettableFuture<DisplayableFetchResult>
    ) {
        // The activity check built for this adType lets the wrapper match and process AdMob's
        // AdActivity. The AdDisplay is built with billable impression callbacks enabled.
        val cachedAd = AdMobCachedRewardedAd(
            networkInstanceId = placementId,
            contextReference = adMobNetworkAdapter.contextReference,
            uiExecutor = adMobNetworkAdapter.uiThreadExecutorService,
            rewardedAdActivityInterceptor = createActivityCheck(adType),
            adapter = adMobNetworkAdapter,
            metadataProvider = AdMobInterceptor,
            adDisplay = AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()
        )
        // A PMN ad on the fetch options selects the programmatic path.
        if (fetchOptions.pmnAd != null) {
            // Create the ad request that will be used for the AdMob call
            val adRequest = createAdRequestBuilder<AdRequest.Builder>(
                shouldUseBiddingLoad = true,
                fetchOptions = fetchOptions
            )

            Logger.debug("AdMobCachedRewardedAd - loadPmn() called. PMN = ${fetchOptions.pmnAd}")
            val markup = fetchOptions.pmnAd!!.markup
            // Null or empty markup ends the fetch with INTERNAL and no AdMob call. For example,
            // markup "" sets the "PMN markup is null" failure.
            if (!markup.isNullOrEmpty()) {
                // Use our adapted observer
                val rewardedListener = AdMobRewardedListener(
                    cachedAd,
                    fetchResult
                )

                // Attach the markup string to the request
                adRequest.setAdString(markup)

                // Load the ad
                RewardedAd.load(
                    cachedAd.contextReference.applicationContext,
                    cachedAd.networkInstanceId,
                    adRequest.build(),
                    rewardedListener
                )
            } else {
                Logger.debug("AdMobCachedRewardedAd - markup is null.")
                val internalFailure = FetchFailure(RequestFailure.INTERNAL, "PMN markup is null")
                fetchResult.set(DisplayableFetchResult(internalFailure))
            }
        } else {
            // Create the ad request that will be used for the AdMob call
            val adRequest = createAdRequestBuilder<AdRequest.Builder>(
                shouldUseBiddingLoad = false,
                fetchOptions = fetchOptions
            )

            // Non-programmatic path: same listener and load call, but the request is built without
            // bidding load and has no ad string.
            Logger.debug("AdMobCachedRewardedAd - load() called")
            val rewardedListener = AdMobRewardedListener(
                cachedAd,
                fetchResult
            )
            // Load the ad
            RewardedAd.load(
                cachedAd.contextReference.applicationContext,
                cachedAd.networkInstanceId,
                adRequest.build(),
                rewardedListener
            )
        }
    }

    /**
     * Follows the same two paths as loadRewardedAd, but it loads through InterstitialAd with
     * AdMobInterstitialLoadCallback and takes the unit id from cachedAd.instanceId.
     */
    private fun loadInterstitialAd(
        placementId: String,
        adMobNetworkAdapter: AdMobNetworkAdapter,
        adType: AdType,
        fetchOptions: FetchOptions,
        fetchResult: SettableFuture<DisplayableFetchResult>
    ) {
        val cachedAd = AdMobCachedInterstitialAd(
            placementId,
            adMobNetworkAdapter.contextReference,
            adMobNetworkAdapter.uiThreadExecutorService,
            interstitialAdActivityInterceptor = createActivityCheck(adType),
            adapter = adMobNetworkAdapter,
            metadataProvider = AdMobInterceptor,
            adDisplay = AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()
        )

        // The programmatic path is chosen only when a PMN ad is present; its markup is checked
        // below before any load.
        if (fetchOptions.pmnAd != null) {
            // Create the ad request that will be used for the AdMob call
            val adRequest = createAdRequestBuilder<AdRequest.Builder>(
                shouldUseBiddingLoad = true,
                fetchOptions = fetchOptions
            )

            Logger.debug("AdMobCachedInterstitialAd - loadPmn() called. PMN = ${fetchOptions.pmnAd}")
            val markup = fetchOptions.pmnAd!!.markup
            if (!markup.isNullOrEmpty()) {
                // Use our adapted observer
                val interstitialLoadCallback = AdMobInterstitialLoadCallback(
                    cachedAd,
                    fetchResult
                )

                // Attach the markup string to the request
                adRequest.setAdString(markup)

                // Load the ad
                InterstitialAd.load(
                    cachedAd.contextReference.applicationContext,
                    cachedAd.instanceId,
                    adRequest.build(),
                    interstitialLoadCallback
                )
            } else {
                // If the markup is null or empty, we signal a failure
                Logger.debug("AdMobCachedInterstitialAd - markup is null.")
                // Same INTERNAL failure as the rewarded path, so callers see one message for
                // missing markup.
                val internalFailure = FetchFailure(RequestFailure.INTERNAL, "PMN markup is null")
                fetchResult.set(DisplayableFetchResult(internalFailure))
            }
        } else {
            // Create the ad request that will be used for the AdMob call
            val adRequest = createAdRequestBuilder<AdRequest.Builder>(
                shouldUseBiddingLoad = false,
                fetchOptions = fetchOptions
            )

            // Plain load: the request has no ad string and is built without bidding load.
            Logger.debug("AdMobCachedInterstitialAd - load() called")
            // Create the call back that we'll be using for our request
            val interstitialLoadCallback = AdMobInterstitialLoadCallback(
                cachedAd,
                fetchResult
            )
            // Load the ad
            InterstitialAd.load(
                cachedAd.contextReference.applicationContext,
                cachedAd.instanceId,
                adRequest.build(),
                interstitialLoadCallback
            )
        }
    }

    /**
     * Unlike the other two loaders, this one uses GAMCachedBannerAd and an
     * AdManagerAdRequest.Builder, and the AdMob call is made by the banner object, not here.
     */
    private fun loadBannerAd(
        placementId: String,
        activity: Activity,
        fetchOptions: FetchOptions,
        adMobNetworkAdapter: AdMobNetworkAdapter,
        fetchResult: SettableFuture<DisplayableFetchResult>
    ) {
        // The fetch's internal banner options are forwarded, together with the adapter's
        // screenUtils, to the banner object built with the captured activity.
        val bannerOptions = fetchOptions.internalBannerOptions
        val bannerAd = GAMCachedBannerAd(
            placementId = placementId,
            activity = activity,
            bannerOptions = bannerOptions,
            screenUtils = adMobNetworkAdapter.screenUtils,
            uiThreadExecutorService = adMobNetworkAdapter.uiThreadExecutorService,
            adDisplay = AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()
        )

        // Build an ad request
        fetchOptions.pmnAd?.let {
            // The builder is passed unbuilt. The markup check and build are left to
            // GAMCachedBannerAd.loadPmn, which receives the PMN ad.
            val adRequest = createAdRequestBuilder<AdManagerAdRequest.Builder>(
                shouldUseBiddingLoad = true,
                fetchOptions = fetchOptions
            )

            // Call GAMCachedBannerAd by passing the pmn info specifically
            bannerAd.loadPmn(adRequest, it, fetchResult)
        } ?: run {
            // Build an ad request
            val adRequest = createAdRequestBuilder<AdManagerAdRequest.Builder>(
                shouldUseBiddingLoad = false,
                fetchOptions = fetchOptions
            )

            // Plain banner load: the builder is built without bidding load, and GAMCachedBannerAd
            // completes the future.
            bannerAd.load(adRequest, fetchResult)
        }
    }

    /**
     * Watches for activities named com.google.android.gms.ads.AdActivity. AdActivityMatcher
     * accepts one only when the interceptor's ad type for it equals adType, and
     * AdActivityProcessor then passes it to processAdActivity.
     */
    override fun createActivityCheck(adType: AdType) = ActivityCheck(
        activityNames = listOf("com.google.android.gms.ads.AdActivity"),
        contextReference = contextReference,
        onMatched = AdActivityProcessor(adType),
        matchPredicate = AdActivityMatcher(adType)
    )
}
