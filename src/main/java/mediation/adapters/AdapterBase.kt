/*
 * Serves one APS bid as a full-screen ad. load() creates the interstitial on the UI thread with
 * the subclass's listener and fetches the bid. That listener drives the AdAdapter hooks, which
 * complete the fetch future and feed the AdDisplay. show() works only after onLoaded, and stop()
 * resets both the loaded flag and the interstitial.
 */
package mediation.adapters

import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

/**
 * A full-screen APS ad from one bid: loads the bid's interstitial with the listener that the
 * subclass gives, completes the fetch, and shows it with its display events.
 */
abstract class AdapterBase(
    price: Double,
    private val bidInfo: String,
    fetchFuture: SettableFuture<DisplayableFetchResult>,
    private val uiThreadExecutorService: ExecutorService,
    private val contextReference: ContextReference,
    private val apsApiWrapper: ApsApiWrapper,
    override val adDisplay: AdDisplay
) : BaseFetchAdapter(price, fetchFuture), AdAdapter {
    /**
     * Used in this adapter's log lines and failure messages.
     */
    abstract val name: String

    abstract fun createInterstitialListener(): DTBAdInterstitialListener

    /** The APS interstitial, once the load has started. */
    @Volatile
    var interstitial: DTBAdInterstitial? = null
        private set

    @Volatile
    private var loaded = false

    /** Loads the bid's interstitial on the UI thread. */
    fun load() {
        uiThreadExecutorService.execute {
            // Prefers the foreground activity and falls back to the application context. The fetch
            // fails only when both are null.
            val context = contextReference.foregroundActivity ?: contextReference.applicationContext
            if (context == null) {
                fetchFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "$name - no context to load the ad")))
                return@execute
            }
            // The interstitial is stored as it starts fetching, but isAvailable() stays false
            // until onLoaded sets the loaded flag.
            interstitial = apsApiWrapper.createInterstitial(context, createInterstitialListener()).also { it.fetchAd(bidInfo) }
        }
    }

    /**
     * Both are needed: an interstitial that was only created has not loaded yet, and stop() clears
     * both.
     */
    override fun isAvailable(): Boolean = loaded && interstitial != null

    override fun show(): AdDisplay {
        Logger.debug("$name - show() called")
        val ad = interstitial
        // The interstitial is read once into a local, so a concurrent stop() cannot null it
        // between the check and the call.
        if (isAvailable() && ad != null) ad.show() else adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        return adDisplay
    }

    override fun onLoaded() {
        loaded = true
        fetchFuture.set(DisplayableFetchResult(this))
    }

    override fun onLoadFailed() {
        // Every load failure is reported as NO_FILL, because this hook receives no error detail.
        fetchFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "$name - the APS ad failed to load")))
    }

    override fun onOpened() = adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)

    override fun onImpression() {
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onClicked() = adDisplay.clickEventStream.sendEvent(true)

    override fun onRewarded() {
        adDisplay.rewardListener.set(true)
    }

    override fun onClosed() {
        // The reward is set to false before the close is reported, so a close without onRewarded
        // still resolves it.
        adDisplay.rewardListener.set(false)
        adDisplay.closeListener.set(true)
    }

    override fun stop() {
        loaded = false
        interstitial = null
    }
}
