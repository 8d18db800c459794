/*
 * Base for full-screen Pangle ads, holding the loaded ad, the fetch future and an AdDisplay that
 * supports billable impressions. The SDK listeners call the on* methods, which turn load errors
 * into a failed fetch result and turn show, click and close into display events. Subclasses supply
 * the adapter name used as the log tag.
 */
package mediation.adapters

import com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

/** A full-screen Pangle ad of one slot: the loaded ad, its fetch result and the display events that its listeners report. */
abstract class PangleCachedAd<T>(
    val instanceId: String,
    val contextReference: ContextReference,
    val uiExecutorService: ExecutorService,
    val metadataProvider: PangleInterceptor,
    val adType: Constants.AdType
) : CachedAd {
    /**
     * Volatile, so an ad stored on one thread is seen by readers on another.
     */
    @Volatile
    var ad: T? = null

    val adDisplay: AdDisplay = AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()

    val fetchResult: SettableFuture<DisplayableFetchResult> = SettableFuture.create()

    /**
     * Computed on each read from the subclass's adapter name.
     */
    val logTag: String get() = getAdapterName()

    abstract fun getAdapterName(): String

    fun onLoadError(failure: FetchFailure) {
        // Completes the fetch with the failure, e.g. one produced by PangleErrorMapper.
        fetchResult.set(DisplayableFetchResult(failure))
    }

    /** A shown ad is displayed and counts as a billable impression. */
    fun onShow() {
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        adDisplay.billableImpressionListener.set(true)
    }

    fun onClick() = adDisplay.clickEventStream.sendEvent(true)

    /** A rewarded ad closed without its reward completes the reward as false. */
    fun onClose() {
        // Only rewarded ads settle the reward here; an interstitial's close sets only
        // closeListener.
        if (adType == Constants.AdType.REWARDED) adDisplay.rewardListener.set(false)
        adDisplay.closeListener.set(true)
    }
}
