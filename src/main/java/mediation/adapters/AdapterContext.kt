/*
 * Lets a test suite drive one network adapter directly. requestBanner fetches a banner for an
 * instance and, on a fill, stores the cached ad with its banner options under the instance id.
 * getAdDisplay removes that entry, shows it and moves the resulting banner view into the options'
 * container, so each fetched ad is shown at most once.
 */
package mediation.adapters

import android.view.ViewGroup
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import java.util.concurrent.ConcurrentHashMap

/**
 * The test suite's access to one network adapter: fetches a banner for one of its instances, and shows
 * the fetched banner in the container that the banner options name.
 */
class AdapterContext(val adapter: NetworkAdapter) {
    /** One instance of the network under test, and the format of its ad. */
    class PlacementData(val adFormat: AdFormat, val instanceId: String)

    /** The format of an ad under test. */
    enum class AdFormat {
        BANNER, MREC;

        fun isMrec(): Boolean = this == MREC
    }

    /**
     * Keyed by instance id, so a second fetch for the same instance replaces the ad that the first
     * one stored.
     */
    private val fetched = ConcurrentHashMap<String, Pair<CachedAd, InternalBannerOptions>>()

    /** Fetches a banner of the instance straight from the adapter; the result keeps the fetched ad for its show. */
    fun requestBanner(placementData: PlacementData, options: InternalBannerOptions): SettableFuture<FetchResult> {
        val result = SettableFuture.create<FetchResult>()
        val fetchOptions = FetchOptions(adapter.canonicalName, Constants.AdType.BANNER, placementData.instanceId,
            internalBannerOptions = options)
        // Runnable::run runs the listener on whichever thread completes the adapter's future.
        adapter.fetch(fetchOptions).addListener({ fetchResult, error ->
            val cachedAd = fetchResult?.cachedAd
            if (cachedAd != null) fetched[placementData.instanceId] = cachedAd to options
            // A fill always carries a null failure. Otherwise the adapter's own failure is used,
            // or, when there is no result, an UNKNOWN failure built from the error's message.
            val failure = if (cachedAd != null) null
                else fetchResult?.fetchFailure ?: FetchFailure(RequestFailure.UNKNOWN, error?.message)
            result.set(FetchResult(System.currentTimeMillis(), failure, cachedAd))
        }, Runnable::run)
        return result
    }

    /** Shows the instance's fetched banner, placed in the options' container; a show with none fails as not ready. */
    fun getAdDisplay(placementData: PlacementData): AdDisplay {
        // With no stored ad (never fetched, failed, or already shown), a new AdDisplay is returned
        // that has already sent NOT_READY.
        val (cachedAd, options) = fetched.remove(placementData.instanceId)
            ?: return AdDisplay.newBuilder().build().also { it.displayEventStream.sendEvent(DisplayResult.NOT_READY) }
        // When the first display event arrives, on the main thread, a banner view in the result is
        // detached from any parent and added to the options' container if one is set. Android
        // rejects adding a view that already has a parent, so the detach comes first.
        return cachedAd.show().also { display ->
            display.displayEventStream.firstEventFuture.addListener({ displayResult, _ ->
                val view = displayResult?.bannerWrapper?.realBannerView ?: return@addListener
                (view.parent as? ViewGroup)?.removeView(view)
                options.container?.addView(view)
            }, ServiceLocator.mainThreadExecutor)
        }
    }
}
