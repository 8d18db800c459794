/*
 * Runs a test-suite banner request from load through display, with state kept in three places: the
 * banner, fetching and displayed. loadBanner destroys any previous banner and marks the adapter as
 * fetching. It then builds options sized from the placement's ad format and asks the context for a
 * banner. The fetch result goes to onFetchResult, which on success waits for the first display
 * event and passes it to onDisplayResult. Each change to that shared state is followed by
 * notifyObservers, and destroyAd resets all of it.
 */
package mediation.adapters

import android.view.ViewGroup

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterBase
import com.fyber.fairbid.sdk.testsuite.bus.EventBus

class BannerAdapter(placementData: AdapterContext.PlacementData, adapterContext: AdapterContext) :
    AdapterBase(placementData, adapterContext) {

    /**
     * Set only from a successful display result, and cleared by destroyAd.
     */
    var banner: BannerWrapper? = null

    fun loadBanner(container: ViewGroup) {
        // Tears down a banner from an earlier load before starting a new request.
        banner?.destroyBanner(true)

        fetching = true
        notifyObservers()

        val options = InternalBannerOptions().apply {
            // MREC formats get the fixed MREC size, and every other format uses SMART.
            bannerSize = if (placementData.adFormat.isMrec()) BannerSize.MREC else BannerSize.SMART
            isAdaptive = true
            setContainer(container)
        }

        // The listener runs on executor, and onFetchResult gets either a result or a throwable.
        adapterContext.requestBanner(placementData, options).addListener(::onFetchResult, executor)
    }

    fun destroyAd(isTriggerByRemoveButton: Boolean) {
        banner?.run {
            destroyBanner(true)

            // Only removal through the remove button emits the analytics event; the banner is
            // destroyed either way.
            if (isTriggerByRemoveButton) {
                // Reports the destruction of the banner from the test suite network screen
                val analyticsReporter = ServiceLocator.analyticsReporter
                val networkName = adapterContext.adapter.canonicalName
                val instanceId = placementData.instanceId
                val event = analyticsReporter.eventFactory.createEvent(
                    AnalyticsEventType.TEST_SUITE_DESTROY_FROM_NETWORK_SCREEN
                )
                event.instanceInfo = NetworkInstanceData(networkName, instanceId)
                EventDispatch.send(analyticsReporter.blockingEventSender, event, "event", event, false)
            }
        }
        // The reset runs even when no banner existed, so observers always see a cleared state.
        banner = null
        displayed = false
        fetching = false
        notifyObservers()
    }

    private fun onFetchResult(fetchResult: FetchResult?, error: Throwable?) {
        when {
            fetchResult != null -> {
                if (fetchResult.isSuccess) {
                    // A successful fetch leaves fetching true; the flag is cleared only in
                    // onDisplayResult once the first display event arrives.
                    adapterContext.getAdDisplay(placementData).displayEventStream.firstEventFuture
                        .addListener(::onDisplayResult, executor)
                } else {
                    fetching = false
                    notifyObservers()
                    // NO_FILL posts message 10 with the instance id to the main-thread bus instead
                    // of calling onFetchFailure, other failures go to onFetchFailure, and a
                    // missing failure object is treated as UNKNOWN.
                    fetchResult.fetchFailure?.let { failure ->
                        if (failure.errorType == RequestFailure.NO_FILL) {
                            EventBus.eventBusMainThread.apply {
                                obtainMessage(10).apply {
                                    obj = placementData.instanceId
                                    sendMessage(this)
                                }
                            }
                        } else {
                            onFetchFailure(failure)
                        }
                    } ?: onFetchFailure(FetchFailure.UNKNOWN)
                }
            }

            // When both arguments are null, no branch matches and the state is left as it was.
            error != null -> {
                fetching = false
                notifyObservers()
                onFetchFailure(FetchFailure.UNKNOWN)
            }
        }
    }

    private fun onDisplayResult(displayResult: DisplayResult?, error: Throwable?) {
        when {
            displayResult != null -> {
                if (displayResult.isSuccess) {
                    // The wrapper is stored and attached before FILL is reported, so displayed and
                    // banner agree with the report.
                    banner = displayResult.bannerWrapper
                    banner?.onBannerAttachedToView()
                    displayed = true

                    reportRequestResult(WaterfallRequest.AdRequestResult.FILL, placementData)
                } else {
                    // A failed display is reported as NO_FILL, while a null result with a
                    // throwable is reported as ADAPTER_ERROR.
                    setErrorMessage(displayResult.errorMessage)
                    reportRequestResult(WaterfallRequest.AdRequestResult.NO_FILL, placementData)
                }
            }
            else -> {
                setErrorMessage(error?.message)
                reportRequestResult(WaterfallRequest.AdRequestResult.ADAPTER_ERROR, placementData)
            }
        }
        // Every display outcome, success or failure, ends fetching here.
        fetching = false
        notifyObservers()
    }
}
