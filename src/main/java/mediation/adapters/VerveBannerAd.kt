package mediation.adapters

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import net.pubnative.lite.sdk.models.AdSize
import net.pubnative.lite.sdk.models.ImpressionTrackingMethod
import net.pubnative.lite.sdk.views.HyBidAdView
import java.util.concurrent.ExecutorService

/**
 * A class to represent Verve banners
 *
 * @param verveSdkApiWrapper the [VerveSdkApiWrapper] instance
 * @param context the current [Context]
 * @param zoneId the Verve Zone ID
 * @param appToken the Verve App Token
 * @param uiThreadExecutorService the [ExecutorService] to run calls on the UI Thread
 */
internal class VerveBannerAd(
    verveSdkApiWrapper: VerveSdkApiWrapper,
    context: Context,
    private val zoneId: String,
    private val appToken: String?,
    private val uiThreadExecutorService: ExecutorService
) : DisplayableAd<HyBidAdView?, Any?> {
    override fun isAvailable(): Boolean =
        true

    /**
     * Every fetch call on this instance returns this same future.
     */
    val future: SettableFuture<DisplayableFetchResult> = SettableFuture.create()

    private val hyBidListener = HyBidAdViewListener(this, AdRequestSettings())
    private val hyBidAdView: HyBidAdView =
        verveSdkApiWrapper.createAdView(context)
    val adDisplay: AdDisplay = AdDisplay.newBuilder().build()

    /**
     * The listener is attached at construction, so it is in place before fetch loads or renders.
     */
    init {
        hyBidListener.attachTo(hyBidAdView)
    }

    /**
     * Use this method to fetch this ad
     *
     * @param fetchOptions Fetch options
     * @return a [SettableFuture] which will be fulfilled with a [DisplayableFetchResult]
     */
    fun fetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // Programmatic path: the markup is rendered on the UI thread, with no size or mediation
        // flag set. Otherwise the size follows fetchOptions, for example 728x90 on tablets and
        // 320x50 elsewhere.
        if (fetchOptions.pmnAd != null) {
            hyBidAdView.mediationVendor = "f"
            uiThreadExecutorService.execute {
                renderAd(fetchOptions)
            }
        } else {
            hyBidAdView.isMediation = true
            hyBidAdView.mediationVendor = "f"
            val adSize = if (fetchOptions.isTablet) {
                AdSize.SIZE_728x90
            } else {
                AdSize.SIZE_320x50
            }
            hyBidAdView.setAdSize(adSize)
            hyBidAdView.load(appToken, zoneId, hyBidListener)
            hyBidAdView.trackingMethod = ImpressionTrackingMethod.AD_VIEWABLE
        }

        return future
    }

    private fun renderAd(fetchOptions: FetchOptions) {
        hyBidAdView.renderAd(
            fetchOptions.pmnAd?.markup,
            hyBidListener
        )
    }

    /**
     * Every call wraps the same view and sends a new display result, without checking whether a
     * load finished.
     */
    override fun show(): AdDisplay {
        val hyBidBannerWrapper =
            HyBidBannerWrapper(hyBidAdView)
        val displayResult = DisplayResult(hyBidBannerWrapper)
        adDisplay.displayEventStream.sendEvent(displayResult)

        return adDisplay
    }
}
