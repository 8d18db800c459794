/*
 * Reads the advertising id and the tracking limit from the system's secure settings on every call.
 * The Android id is read once, on first use.
 */
package mediation.adapters

import android.content.Context
import android.provider.Settings
import com.fyber.fairbid.common.concurrency.SettableFuture

/** The device's advertising ids, as the system settings hold them. */
class AdvertisingIdProvider(private val context: Context) {
    class AdvertisingInfo(val id: String, val isLimitAdTrackingEnabled: Boolean)

    class AppSetIdInfo(val id: String, val scope: String)

    /**
     * Read on first access and then kept; a missing Android id becomes an empty string.
     */
    val amazonDeviceId: Lazy<String> = lazy { Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "" }

    /** No app set id service runs on this device, so the future holds none. */
    val appSetIdFuture: SettableFuture<AppSetIdInfo?> = SettableFuture.create<AppSetIdInfo?>().apply { set(null) }

    /** The advertising id and the tracking limit from the system settings, or null when they hold no id. */
    fun getAdvertisingInfo(timeoutMillis: Long): AdvertisingInfo? {
        val resolver = context.contentResolver
        val id = Settings.Secure.getString(resolver, "advertising_id") ?: return null
        // A missing tracking flag reads as 0, so tracking counts as unlimited; any non-zero value,
        // such as 1, means limited.
        return AdvertisingInfo(id, Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) != 0)
    }
}
