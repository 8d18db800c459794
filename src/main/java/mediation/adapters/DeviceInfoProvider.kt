/*
 * Collects device, app, user and tracking attributes into a new map on each getAttributes call.
 * Most values are read at call time from the app context, Build, the start options and helper
 * utils. Optional values are added only when present: the Amazon device id, language, user id,
 * advertising info and app set id. The call blocks: the advertising info lookup is passed 5000L,
 * and the app set id wait comes after it.
 */
package mediation.adapters

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.user.UserInfo
import marketplace.MarketplaceSdk
import java.util.Locale
import java.util.concurrent.TimeUnit

class DeviceInfoProvider(
    context: Context,
    private val advertisingIdProvider: AdvertisingIdProvider,
    private val screenUtils: ScreenUtils,
    private val trackingIDsUtils: TrackingIdsUtils,
    private val genericUtils: Utils,
    private val fairBidStartOptions: FairBidStartOptions,
) : AttributesSource {

    /**
     * Holding the application context rather than the given one avoids keeping an Activity alive
     * through this provider.
     */
    private val appContext: Context = context.applicationContext

    override fun getAttributes(): Map<String, Any> {
        return HashMap<String, Any>().apply {
            // The amazon_device_id key is present only on Amazon devices.
            if (genericUtils.isRunningOnAmazonDevice()) {
                put("amazon_device_id", advertisingIdProvider.amazonDeviceId.value)
            }
            // The flag is read at each call, so a later change shows in the next map.
            put("auto_requesting_enabled", fairBidStartOptions.autoRequestingEnabled.get())
            put("app_id", fairBidStartOptions.appId)
            put("app_name", Utils.getAppName(appContext))
            put("app_version", appContext.appVersion())
            put("bundle_id", appContext.packageName)
            put("country_code", Utils.getCountryIso(appContext))
            put("device_model", Build.MODEL)
            put("device_type", if (screenUtils.isTablet) "tablet" else "phone")
            // language_code is left out when no locale is found. The language is lowercased with
            // Locale.US so the result does not depend on the device locale.
            Utils.getLocale(appContext)?.let { locale ->
                put("language_code", locale.language.lowercase(Locale.US))
            }
            put("os_name", "android")
            put("os_version", Build.VERSION.RELEASE)
            put("renderer_version", MarketplaceSdk.getRendererVersion())
            put("sdk_version", "3.41.2")
            put("emulator", genericUtils.isEmulator())
            UserInfo.getRawUserId()?.let { rawUserId ->
                put("user_id", rawUserId)
            }
            // Both advertising keys come from one lookup, and neither is put when it returns null;
            // advertising_tracking_enabled is the inverse of the limit flag.
            advertisingIdProvider.getAdvertisingInfo(5000L)?.let { advertisingInfo ->
                put("AAID", advertisingInfo.id)
                put("advertising_tracking_enabled", !advertisingInfo.isLimitAdTrackingEnabled)
            }
            // Waits up to 5 seconds for the app set id; failures are traced and skipped
            runCatching {
                advertisingIdProvider.appSetIdFuture.get(5000L, TimeUnit.MILLISECONDS)
            }.getOrElse {
                Logger.trace(it)
                null
            }?.let { appSetIdInfo ->
                put("app_set_id", appSetIdInfo.id)
                // app_set_id is put even when the scope is null or empty, but the scope key is put
                // only when it has text.
                if (!TextUtils.isEmpty(appSetIdInfo.scope)) {
                    put("app_set_id_scope", appSetIdInfo.scope)
                }
            }
            put("install_id", trackingIDsUtils.installId)
        }
    }
}
