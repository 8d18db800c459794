/*
 * Wraps one InMobi interstitial for the mediation layer. loadPmn builds the listener through
 * createListener, then creates the InMobiInterstitial with the default and CPRA extras and loads
 * the auction markup; the listener later completes the fetch future. The interstitial field is set
 * only on that path, so isAvailable and show depend on loadPmn having reached the SDK load. show
 * moves to the UI executor and either shows the ready ad or reports NOT_READY through the
 * AdDisplay it returns at once. Subclasses change the listener and log tag by overriding
 * createListener and tag.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.PmnAd
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import java.util.concurrent.ExecutorService

/** An InMobi interstitial for one placement: loaded by the adapter or from PMN markup, shown on the UI thread. */
open class InMobiCachedInterstitialAd(
    val placementId: Long,
    val contextReference: ContextReference,
    val cpraExtra: Map<String, String>,
    private val uiThreadExecutorService: ExecutorService,
    val adDisplay: AdDisplay
) : CachedAd {
    open val tag = "InMobiCachedInterstitialAd"
    /**
     * Assigned at the start of loadPmn; being lateinit, reading it before then throws.
     */
    lateinit var listener: InterstitialAdEventListener
    /**
     * Null until loadPmn reaches the SDK branch; while null, isAvailable is false and show reports
     * NOT_READY.
     */
    var interstitial: InMobiInterstitial? = null

    /**
     * Called once per loadPmn; the returned listener holds the fetch future and completes it.
     */
    protected open fun createListener(fetchFuture: SettableFuture<DisplayableFetchResult>): InterstitialAdEventListener =
        InMobiCachedInterstitialListener(this, fetchFuture)

    /** Loads the ad from the markup that won the auction; no context or no markup fails the fetch. */
    fun loadPmn(pmnAd: PmnAd, fetchFuture: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("$tag - loadPmn() called. PMN = $pmnAd")
        listener = createListener(fetchFuture)
        val context = contextReference.applicationContext
        when {
            context == null -> fetchFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Context")))
            pmnAd.markup.isEmpty() -> fetchFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "PMN markup is null")))
            else -> InMobiInterstitial(context, placementId, listener).also {
                // Map plus puts cpraExtra last, so a key present in both maps takes cpraExtra's
                // value.
                it.setExtras(InMobiDefaults.extras + cpraExtra)
                // Stored before load so that isAvailable and show can see the ad once the listener
                // reports success.
                interstitial = it
                // Kotlin's toByteArray encodes the markup as UTF-8.
                it.load(pmnAd.markup.toByteArray())
            }
        }
    }

    override fun isAvailable(): Boolean = interstitial?.isReady() == true

    override fun show(): AdDisplay {
        Logger.debug("$tag - show() called")
        // The readiness check runs inside the task, so it reflects the ad's state when the UI
        // thread runs it, not when show was called.
        uiThreadExecutorService.execute {
            val ad = interstitial
            if (ad != null && ad.isReady()) ad.show() else adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
