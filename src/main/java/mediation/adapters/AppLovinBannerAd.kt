package mediation.adapters

import android.app.Activity
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

/**
 * An [AdBannerBase] implementation for AppLovin banners
 *
 * @param instanceId the Placement ID
 * @param activity the current [Activity] that is hosting the ad
 * @param deviceUtils the [ScreenUtils] instance
 * @param appLovinSdk the [AppLovinSdk] instance
 * @param fetchFuture the [SettableFuture] that will hold the [DisplayableFetchResult]
 * @param uiThreadExecutorService the [ExecutorService] to run tasks on the UI Thread
 * @param adDisplay the [AdDisplay] instance that will hold the [DisplayResult]
 * @param bannerAdFactory the [BannerAdFactory] instance that will do the actual SDK calls
 */
internal class AppLovinBannerAd(
    private val instanceId: String,
    activity: Activity,
    deviceUtils: ScreenUtils,
    appLovinSdk: AppLovinSdk,
    val fetchFuture: SettableFuture<DisplayableFetchResult?>,
    private val uiThreadExecutorService: ExecutorService,
    val adDisplay: AdDisplay,
    private val bannerAdFactory: BannerAdFactory
) : AdBannerBase() {
    interface BannerAdFactory {
        fun createAdView(
            instanceId: String,
            appLovinSdk: AppLovinSdk,
            adSize: AppLovinAdSize,
            activity: Activity
        ): AppLovinAdView
    }

    /**
     * Chosen once at construction: LEADER on tablets, BANNER otherwise.
     */
    private val bannerSize = if (deviceUtils.isTablet) {
        AppLovinAdSize.LEADER
    } else {
        AppLovinAdSize.BANNER
    }
    private var adView: AppLovinAdView? = null

    /**
     * View creation is posted to the UI-thread executor. load() and show() post to the same
     * executor, so if it runs tasks in order, the view exists before either reads it.
     */
    init {
        uiThreadExecutorService.execute {
            createAdView(appLovinSdk, activity)
        }
    }

    fun load() {
        uiThreadExecutorService.execute {
            loadAdView()
        }
    }

    /**
     * Reports available regardless of load state; show() handles a missing view by sending
     * NOT_READY.
     */
    override fun isAvailable(): Boolean =
        true

    override fun show(): AdDisplay {
        uiThreadExecutorService.execute {
            sendDisplayResult()
        }
        return adDisplay
    }

    private fun createAdView(appLovinSdk: AppLovinSdk, activity: Activity) {
        adView = bannerAdFactory.createAdView(
            instanceId,
            appLovinSdk,
            bannerSize,
            activity
        )
    }

    /**
     * The listener is registered for load, click and display events before loadNextAd, so
     * callbacks from that load reach it. With no view, the fetch completes at once with
     * CONFIGURATION_ERROR.
     */
    private fun loadAdView() {
        if (adView != null) {
            val adListener = AppLovinAdListener(this)
            adView!!.setAdLoadListener(adListener)
            adView!!.setAdClickListener(adListener)
            adView!!.setAdDisplayListener(adListener)
            adView!!.loadNextAd()
        } else {
            fetchFuture.set(
                DisplayableFetchResult(
                    FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No banner ad")
                )
            )
        }
    }

    /**
     * The same adDisplay is returned whether a displayable or NOT_READY is sent.
     */
    private fun sendDisplayResult() {
        if (adView != null) {
            val displayable = AppLovinAdViewDisplayable(adView!!)
            val displayResult = DisplayResult(displayable)
            adDisplay.displayEventStream.sendEvent(displayResult)
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
    }

    internal class AppLovinBannerAdFactory : BannerAdFactory {
        override fun createAdView(
            instanceId: String,
            appLovinSdk: AppLovinSdk,
            adSize: AppLovinAdSize,
            activity: Activity
        ): AppLovinAdView =
            AppLovinAdView(appLovinSdk, adSize, instanceId, activity)
    }
}
