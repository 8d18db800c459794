/*
 * Holds a loaded Google full-screen ad of type T and drives its show. show() checks for a loaded
 * ad and a foreground activity, then presents the ad on the UI executor. The Google callbacks
 * onLoad, onFetchError, onImpression, onClick, onShowError and onClose are turned into AdDisplay
 * events, and subclasses only say how to present their own ad type. When ad transparency is on for
 * the type, the activity check is bound for the show; after the impression, the interceptor's
 * stored metadata is reported.
 */
package mediation.adapters

import android.app.Activity
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.google.android.gms.ads.AdError
import java.util.concurrent.ExecutorService

/** An Ad Manager full-screen ad: shown on the UI thread over the foreground activity, its display events sent to the AdDisplay. */
abstract class GAMCachedFullscreenAd<T : Any>(
    val adUnitId: String,
    val contextReference: ContextReference,
    private val uiExecutor: ExecutorService,
    private val activityCheck: ActivityCheck,
    private val adapter: GamAdapter,
    private val interceptor: GamInterceptor,
    protected val adDisplay: AdDisplay,
    private val adType: Constants.AdType
) : AdMobCachedAd() {
    /**
     * The runtime class name, for example GAMCachedInterstitialAd, used as the log prefix.
     */
    private val name = javaClass.simpleName

    /** The loaded network ad, or null before the load and after a failed show. */
    var ad: T? = null

    /** Shows the loaded network ad over the activity. */
    protected abstract fun T.present(activity: Activity)

    override fun isAvailable(): Boolean = ad != null

    override fun show(): AdDisplay {
        Logger.debug("$name - show() called")
        // Read once on the calling thread; the UI task later presents over this same activity,
        // even if another one has come to the foreground.
        val activity = contextReference.foregroundActivity
        when {
            // Checked first, so a missing ad reports NOT_READY even when there is also no
            // activity.
            !isAvailable() -> adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            activity == null -> adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR,
                        "There's no activity to start showing the ad",
                        RequestFailure.INTERNAL
                    )
                )
            )
            else -> uiExecutor.execute {
                // The ad is read again on the UI thread; if it has been cleared by then, only an
                // error is logged and no display event is sent.
                ad?.run {
                    // Bound before present, so it is in place for the whole show; onShowError
                    // unbinds it.
                    if (adapter.isAdTransparencyEnabledFor(adType)) {
                        contextReference.bind(activityCheck)
                    }
                    present(activity)
                } ?: Logger.error("$name - the ad was not loaded")
            }
        }
        return adDisplay
    }

    @Suppress("UNCHECKED_CAST")
    override fun onLoad(ad: Any) {
        Logger.debug("$name - onLoad() triggered")
        // The cast is unchecked, so an ad of another type is caught only when it is later used as
        // T.
        this.ad = ad as T
    }

    override fun onFetchError(error: AdError) {
        Logger.debug("$name - onFetchError() triggered - ${error.code} - ${error.message}.")
        // Clearing the ad makes isAvailable() false after a failed load.
        ad = null
    }

    override fun onImpression() {
        // The display success is sent on the impression, not on the show() call.
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        // Metadata is looked up by ad type, with the ad unit id as the instance id; either outcome
        // completes reportAdMetadataListener.
        interceptor.getMetadataForInstance(adType, adUnitId, object : MetadataStore.MetadataCallback {
            override fun onSuccess(adMetadata: MetadataReport) {
                adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
            }

            override fun onError(error: MissingMetadataException) {
                adDisplay.reportAdMetadataListener.set(Result.failure(error))
            }
        })
    }

    override fun notifyBillableImpression() {
        // Billing is signalled through its own listener, apart from the display success sent on
        // impression.
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onClick() {
        adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onShowError(error: AdError) {
        Logger.debug("$name - onShowError() triggered - ${error.code} - ${error.message}.")
        // A failed show drops the ad, so it cannot be shown again, and unbinds the activity check
        // whether or not it was bound.
        ad = null
        contextReference.unbind(activityCheck)
        adDisplay.displayEventStream.sendEvent(DisplayResult(AdapterUtils.toDisplayResultError(error)))
    }

    override fun onClose() {
        // Completes the close with true, which FullscreenCachedAd turns into onHide.
        adDisplay.closeListener.set(true)
    }
}
