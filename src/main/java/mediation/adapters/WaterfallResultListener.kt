/*
 * Handles the finished waterfall future for a show request. An exception becomes a reported show
 * failure, and a result with no fill becomes a failed display unless the request was cancelled.
 * When there is a fill, the code drops the cached placement, sends the attempt events and settles
 * the winner's expiration future. It then records the network model and auction data on the
 * request, calls the winning adapter's show, and registers the returned display with the manager,
 * the request and the stats event stream. Once the display reports success, onAdShown writes the
 * impression to the past_impressions table and, for banner refreshes, sends a refresh success
 * event.
 */
package mediation.adapters

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.ShowOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.user.UserInfo
import java.util.Date

/**
 * Passes the future to ResultCallback and keeps the show parameters for use when the waterfall
 * result arrives.
 */
class WaterfallResultListener(
    settableFuture: SettableFuture<PlacementFillContext>,
    val manager: MediationManager,
    val adType: Constants.AdType,
    val placementId: Int,
    val requestTime: Long,
    val showOptions: ShowOptions?
) : FutureUtils.ResultCallback<PlacementFillContext>(settableFuture)  {

    /**
     * An exception takes precedence even if a context is present, and when both arguments are null
     * nothing happens.
     */
    override fun onWaterfallResult(fillContext: PlacementFillContext?, throwable: Exception?) {
        if (throwable != null) {
            Logger.error("MediationManager - Mediation Failed", throwable)
            // An exception without a message is reported with the text "Unknown".
            manager.reportShowFailure(
                placementId,
                DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.REQUEST_ERROR,
                        throwable.message ?: "Unknown",
                        RequestFailure.UNKNOWN
                    )
                ),
                adType
            )
        } else if (fillContext != null) {
            val placementShow = PlacementShow(fillContext, requestTime, showOptions)
            // The cached placement for this id and type is removed before the show proceeds.
            MediationManager.getPlacementsHandler(manager).removeCachedPlacement(placementId, adType)
            val mediationRequest = fillContext.mediationRequest

            Logger.info("MediationManager - got waterfall result")

            // Banners send no SHOW_ATTEMPT event.
            if (adType != Constants.AdType.BANNER) {
                val analyticsReporter = MediationManager.getAnalyticsReporter(manager)
                val event = analyticsReporter.placementEvent(
                    analyticsReporter.eventFactory.createEvent(AnalyticsEventType.SHOW_ATTEMPT),
                    adType,
                    placementId
                )
                event.requestInfo = AnalyticsReporter.createRequestInfo(placementShow.fillContext.mediationRequest)
                EventDispatch.send(analyticsReporter.blockingEventSender, event, "event", event, false)
            }

            if (fillContext.hasSuccessfulNetworkResult()) {
                Logger.info("MediationManager - waterfall has a fill")
                val networkResult = fillContext.networkResult

                // A fill whose adapter is missing is thrown as an illegal state, so nothing is
                // shown for it.
                if (networkResult == null || networkResult.networkAdapter == null) {
                    throw IllegalStateException("MediationManager - attempting to show an ad on a network that was not started successfully")
                }

                val expirationTracker = MediationManager.getExpirationTracker(manager)
                val result = fillContext.resolveOutcome()
                val expirableWrapper = expirationTracker.expirableWrappers[result]
                // The winning outcome's expiration future is completed with null only when the
                // tracker holds a wrapper for that outcome.
                if (expirableWrapper != null) {
                    expirableWrapper.expirationFuture.set(null)
                }

                Logger.info(String.format("Winner - Network: %s", networkResult.networkAdapter.marketingName))
                Logger.info("MediationManager - calling network show on adapter: " + networkResult.networkAdapter)

                // Refresh requests skip the ad-instance attempt event.
                if (!mediationRequest.isRefresh) {
                    val analyticsReporter = MediationManager.getAnalyticsReporter(manager)
                    val event = analyticsReporter.placementEvent(
                        analyticsReporter.eventFactory.createEvent(AnalyticsEventType.SHOW_AD_INSTANCE_ATTEMPT),
                        placementShow.adType,
                        placementShow.placementId
                    )
                    AnalyticsReporter.fillPlacementResult(event, placementShow.fillContext)
                    event.auctionInfo = AnalyticsReporter.createAuctionInfo(placementShow.fillContext.resolveOutcome())
                    EventDispatch.send(analyticsReporter.blockingEventSender, event, "event", event, false)
                }

                val networkModel = networkResult.networkModel
                // The network model and auction data are set on the request before the adapter's
                // show call.
                mediationRequest.setNetworkModel(networkModel)
                mediationRequest.setAuctionData(fillContext.resolveOutcome())
                val display = networkResult.networkAdapter.show(
                    networkModel.adUnitName,
                    networkModel.instanceId,
                    placementShow
                )
                manager.trackAdDisplay(display, adType)
                mediationRequest.addDisplay(display)
                // The ShowEvent posted here is the kind of SHOW event that
                // TrackingEventReporter.onEvent uses to attach its tracking listeners.
                MediationManager.getStatsCollector(manager).eventStream.sendEvent(
                    AdEvents.ShowEvent(
                        placementShow,
                        display
                    )
                )

                val placementsHandler = MediationManager.getPlacementsHandler(manager)
                manager.trackPlacementDisplay(placementsHandler, mediationRequest, display, adType, placementId)

                // onAdShown runs on the manager's network callback executor when the display
                // resolves.
                display.adDisplayedListener.addListener(
                    { result, error -> onAdShown(manager, placementShow, placementId, networkModel, mediationRequest, adType, networkResult, fillContext, display, result, error) },
                    MediationManager.getNetworkCallbackExecutorService(manager)
                )
            } else {
                // A cancelled request gets no no-fill failure at all.
                if (!mediationRequest.isCancelled) {
                    val displayResult = DisplayResult(
                        DisplayResult.Error(
                            DisplayResult.ErrorType.REQUEST_ERROR,
                            "No fill for this request",
                            RequestFailure.NO_FILL
                        )
                    )
                    mediationRequest.sendDisplayFailed(displayResult)

                    // Only banner refreshes skip the no-fill ShowEvent. For example, a refreshed
                    // interstitial and a first banner load both send it.
                    if (!mediationRequest.isRefresh || adType != Constants.AdType.BANNER) {
                        MediationManager.getStatsCollector(manager).eventStream.sendEvent(AdEvents.ShowEvent(placementId, displayResult, adType))
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun onAdShown(
            manager: MediationManager, placementShow: PlacementShow, placementId: Int,
            networkModel: NetworkModel, mediationRequest: MediationRequest,
            adType: Constants.AdType, networkResult: NetworkResult, fillResult: PlacementFillContext,
            display: AdDisplay, shown: Boolean?, throwable: Throwable?
        ) {
            val now = System.currentTimeMillis()
            val didShowSuccessfully = shown == true
            // A null or false result completes the close listener with false, so
            // TrackingEventReporter.reportAdClose sends no close event for this display.
            if (didShowSuccessfully) {
                placementShow.shownAtMs = now

                // Records the impression in the past impressions table
                val fileCache = MediationManager.getFileCache(manager)
                // Holding the file cache's monitor keeps this open-insert-close sequence from
                // interleaving with other code that locks the same object. The try expression
                // yields the inserted row id, or -1 when an exception is caught.
                val rowId = synchronized(fileCache) {
                    var database: SQLiteDatabase? = null
                    try {
                        database = fileCache.databaseHelper.writableDatabase
                        val values = ContentValues()
                        values.put("placement_id", placementId)
                        values.put("ad_unit_id", networkModel.adUnitId)
                        values.put("network_id", networkModel.networkId)
                        // The timestamp is stored in whole seconds. For example, 1700000000123 ms
                        // is stored as 1700000000.
                        values.put("timestamp", Date().time / 1000L)
                        database.insert("past_impressions", null, values)
                    } catch (e: SQLiteException) {
                        Logger.error("SQLiteException when inserting in the database", e)
                        -1L
                    } catch (e: RuntimeException) {
                        Logger.error("RuntimeException when inserting in the database", e)
                        -1L
                    } finally {
                        // The database is closed on every path, including after a caught
                        // exception.
                        database?.close()
                    }
                }
                // Both caught exceptions yield -1, and SQLiteDatabase.insert also returns -1 on
                // error, so any failed insert marks the impression store as not updated.
                mediationRequest.setImpressionStoreUpdated(rowId > 0L)

                // The refresh success event is sent only for banner refreshes that were displayed.
                if (mediationRequest.isRefresh && Constants.AdType.BANNER == adType) {
                    val analyticsReporter = MediationManager.getAnalyticsReporter(manager)
                    val result = fillResult.resolveOutcome()
                    val bannerRefreshEvent = analyticsReporter.eventFactory.createEvent(
                        AnalyticsEventType.BANNER_REFRESH_SUCCESS
                    )
                    val requestAdType = mediationRequest.adType
                    val bannerRefreshSuccess = RequestEvents.withPlacement(
                        requestAdType, "mediationRequest.adType",
                        mediationRequest, analyticsReporter, bannerRefreshEvent,
                        requestAdType
                    )
                    bannerRefreshSuccess.requestInfo = AnalyticsReporter.createRequestInfo(mediationRequest)
                    bannerRefreshSuccess.networkInfo = AnalyticsReporter.createNetworkInfo(networkResult.networkModel)
                    bannerRefreshSuccess.auctionInfo = AnalyticsReporter.createAuctionInfo(result)
                    val refreshInterval = mediationRequest.bannerRefreshInterval
                    bannerRefreshSuccess.params.put("refresh_interval", refreshInterval)
                    val pricingValue = networkResult.pricingValue
                    // A missing or zero price is sent as a null eCPM, matching the rule in
                    // TrackingEventReporter.reportShowEvent.
                    val ecpm = if (pricingValue != null && pricingValue != 0.0) pricingValue else null
                    bannerRefreshSuccess.params.put("ecpm", ecpm)
                    val userId = UserInfo.getRawUserId()
                    bannerRefreshSuccess.params.put("user_id", userId)
                    EventDispatch.send(analyticsReporter.blockingEventSender, bannerRefreshSuccess, "event", bannerRefreshSuccess, false)
                }
            } else {
                display.closeListener.set(false)
            }
        }
    }
}
