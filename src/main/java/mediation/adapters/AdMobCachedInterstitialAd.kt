/*
 * Wraps one Google interstitial ad for the mediation layer. onLoad and onFetchError set or clear
 * the held InterstitialAd. show() takes the foreground activity and posts the actual show to
 * uiExecutor. There, an AdMobFullScreenCallback is attached, so the impression, click, close and
 * show-error events come back into this object. Every outcome goes out on the shared AdDisplay's
 * streams and listeners. The activity interceptor is bound around the show when ad transparency
 * applies to interstitials.
 */
package mediation.adapters

import android.app.Activity

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.adtransparency.interceptors.admob.AdMobInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.interstitial.InterstitialAd

import java.util.concurrent.ExecutorService

/**
 * The constructor parameters are copied into the properties below. The interceptor parameter is
 * stored as activityInterceptor, and the AdMobInterceptor is kept only as a MetadataProvider.
 */
class AdMobCachedInterstitialAd(
    networkInstanceId: String,
    contextReference: ContextReference,
    uiExecutor: ExecutorService,
    interstitialAdActivityInterceptor: ActivityCheck,
    adapter: AdMobNetworkAdapter,
    metadataProvider: AdMobInterceptor,
    adDisplay: AdDisplay
): AdMobCachedAd() {
    /**
     * Written by the load callbacks and read twice for each show: once on the caller's thread in
     * show() and once on uiExecutor in showAd.
     */
    var interstitialAd: InterstitialAd? = null
    val contextReference = contextReference
    val uiExecutor: ExecutorService = uiExecutor
    val activityInterceptor: ActivityCheck = interstitialAdActivityInterceptor
    val adapter: AdMobNetworkAdapter = adapter
    /**
     * Identifies this instance when the impression's metadata is looked up.
     */
    val instanceId = networkInstanceId
    val metadataProvider: MetadataProvider = metadataProvider
    val adDisplay = adDisplay
    /**
     * Check if the ad has been loaded.
     */
    override fun isAvailable(): Boolean {
        // Only a held ad counts; fetch and show errors reset it to null.
        return interstitialAd != null
    }
    /**
     * Show an ad from cache if it is available.
     *
     * @return expected result of ad launch.
     */
    override fun show(): AdDisplay {
        Logger.debug("AdMobCachedInterstitialAd - show() called")
        if (isAvailable()) {
            // The foreground activity is taken on the calling thread before the show is posted;
            // without one, an internal error is sent instead.
            contextReference.getForegroundActivity()?.let { activity ->
                uiExecutor.execute {
                    showAd(activity)
                }
            } ?: run {
                adDisplay.displayEventStream.sendEvent(
                    DisplayResult(
                        DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR,
                            "There's no activity to start showing the ad",
                            RequestFailure.INTERNAL
                        )
                    )
                )
            }
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        // The same AdDisplay is returned in every branch; the outcome arrives through its event
        // streams, not through the return value.
        return adDisplay
    }
    /**
     * Show the ad.
     *
     * @param activity current foreground activity.
     */
    private fun showAd(activity: Activity) {
        // This runs later on uiExecutor, so the ad is read again here; onShowError or onFetchError
        // may have cleared it meanwhile, and then only an error is logged and no display event is
        // sent.
        interstitialAd?.run {
            // The interceptor is bound only when ad transparency is on for interstitials.
            // onShowError unbinds it on every show error.
            if (adapter.isAdTransparencyEnabledFor(Constants.AdType.INTERSTITIAL)) {
                contextReference.bind(activityInterceptor)
            }

            // The callback is set before show(activity) so click, impression, close and show-error
            // events reach this object from the first one.
            fullScreenContentCallback = AdMobFullScreenCallback(this@AdMobCachedInterstitialAd)
            show(activity)
        } ?: Logger.error("AdMobCachedInterstitialAd - Interstitial ad was not loaded")
    }
    /**
     * Send billable impression callback.
     */
    override fun notifyBillableImpression() {
        // AdMobFullScreenCallback calls this right after onImpression, so the billable impression
        // follows the SUCCESS display event.
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onFetchError(error: AdError) {
        Logger.debug("AdMobCachedInterstitialAd - onFetchError() triggered - ${error.code} - ${error.message}.")
        // Clearing the ad makes isAvailable() false, so a show after a failed load sends
        // NOT_READY.
        interstitialAd = null;
    }

    /**
     * Fetch success callback.
     *
     * @param ad loaded ad.
     */
    override fun onLoad(ad: Any) {
        // Throws ClassCastException if anything other than an InterstitialAd is passed.
        val loadedAd = ad as InterstitialAd
        Logger.debug("AdMobCachedInterstitialAd - onLoad() triggered")
        // Storing the ad is all that a load does here. It turns isAvailable() true and replaces
        // any ad held before.
        interstitialAd = loadedAd;
    }

    override fun onClick() {
        Logger.debug("AdMobCachedInterstitialAd - onClick() triggered")
        // Every click callback sends its own event; this object neither counts nor filters clicks.
        adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onShowError(error: AdError) {
        Logger.debug("AdMobCachedInterstitialAd - onShowError() triggered - ${error.code} - ${error.message}.")
        // Clearing the ad makes isAvailable() false, so a later show() sends NOT_READY until
        // onLoad stores a new ad.
        interstitialAd = null;
        // Undoes the binding that showAd may have made, because this show did not go ahead.
        contextReference.unbind(activityInterceptor)

        // The Google error is converted into the SDK's display error type before it is sent.
        val displayResult = DisplayResult(AdapterUtils.toDisplayResultError(error))
        adDisplay.displayEventStream.sendEvent(displayResult)
    }

    override fun onClose() {
        Logger.debug("AdMobCachedInterstitialAd - onClose() triggered")
        // A close only completes closeListener; the held ad and the interceptor binding are left
        // as they are.
        adDisplay.closeListener.set(true);
    }

    override fun onImpression() {
        Logger.debug("AdMobCachedInterstitialAd - onImpression() triggered")
        // SUCCESS is sent before the metadata lookup; metadata is reported on its own listener as
        // a success or a failure.
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        // The lookup is keyed by the ad type and instanceId, and it answers through the callback,
        // which may arrive after this method returns.
        metadataProvider.getMetadataForInstance(
            Constants.AdType.INTERSTITIAL,
            instanceId, object : MetadataStore.MetadataCallback {
                override fun onSuccess(adMetadata: MetadataReport) {
                    adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
                }

                // A missing report is logged and passed on as a failed Result instead of being
                // thrown.
                override fun onError(error: MissingMetadataException) {
                    Logger.debug("AdMobCachedInterstitialAd - $error")
                    adDisplay.reportAdMetadataListener.set(
                        Result.failure(
                            error
                        ))
                }
            }
        )
    }
}
