/*
 * Builds the SDK's backend request addresses; the config builder adds the device's attributes and
 * the privacy state to the config endpoint as query parameters.
 */
package mediation.adapters

import android.content.Context
import android.net.Uri
import com.fyber.fairbid.internal.Endpoints
import android.content.SharedPreferences
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.sdk.session.UserSessionManager

/** Builders of the SDK's requests to the backend. */
class RequestBuilders {
    /** Builds the config request. */
    class ConfigRequestBuilder(
        val context: Context?,
        val storageRepository: StorageRepository,
        val clock: Utils.Clock,
        val data: SharedPreferences?,
        val userSessionManager: UserSessionManager
    ) {
        /** The config request's address for the app: the app id, the device's attributes and the privacy state as its query. */
        fun url(appId: String): String {
            val uri = Uri.parse(Endpoints.configUrl).buildUpon()
            // Without a context only the bare config address is returned, with no attributes and
            // no privacy flags.
            context?.let { context ->
                val attributes = DeviceInfoProvider(context, AdvertisingIdProvider(context), ScreenUtils(context),
                    TrackingIdsUtils(data), Utils(), FairBidStartOptions(appId)).getAttributes()
                // Sorting by key gives the query a fixed order, so the same attributes always
                // yield the same address.
                attributes.toSortedMap().forEach { (key, value) -> uri.appendQueryParameter(key, value.toString()) }
                val privacy = PrivacyDataProvider.PrivacyStateBuilder(PrivacyStore(context)).build()
                // The flags go in as the strings true or false, e.g.
                // gdpr_applies=true&usp_applies=false.
                uri.appendQueryParameter("gdpr_applies", privacy.gdprApplies.toString())
                    .appendQueryParameter("usp_applies", privacy.uspApplies.toString())
            }
            return uri.build().toString()
        }
    }
}
