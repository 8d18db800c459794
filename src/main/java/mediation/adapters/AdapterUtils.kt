/*
 * Converts between the device, the screen and Google Mobile Ads types. The test-device id hashes
 * the Android id, and banner sizes come from the banner options and the display metrics. Google
 * errors become the SDK's display results and fetch failures. Nothing is kept between calls.
 */
package mediation.adapters

import android.app.Activity
import android.content.Context
import android.provider.Settings
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import java.security.MessageDigest
import java.util.Locale

/** Helpers of the Google adapters: the test-device id, the banner size, and the mapping of Google errors. */
object AdapterUtils {
    /** The id that Google's test-device list knows this device by: the upper-case MD5 of its Android id, or null without one. */
    fun getDeviceId(context: Context): String? {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // With no Android id there is nothing to hash, so the caller gets null.
        if (androidId.isNullOrEmpty()) return null
        val digest = MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
        // Each of the 16 digest bytes becomes two hex digits, 32 characters in all. They are
        // upper-cased with a fixed locale, so the id doesn't change with the device's language.
        return digest.joinToString("") { "%02x".format(it) }.uppercase(Locale.ENGLISH)
    }

    /** The banner size in dp: 300x250 for an MREC, else the screen's full width, 90 high on tablets and 50 on phones. */
    fun getAdaptiveBannerSize(activity: Activity, screenUtils: ScreenUtils, bannerOptions: InternalBannerOptions): AdSize {
        if (bannerOptions.bannerSize == BannerSize.MREC) return AdSize(300, 250)
        val metrics = activity.resources.displayMetrics
        // Pixels become dp and the fraction is dropped: 1080 pixels at density 2.75 give 392 dp.
        return AdSize((metrics.widthPixels / metrics.density).toInt(), if (screenUtils.isTablet) 90 else 50)
    }

    /** A show error of a Google ad as the display result's error. */
    fun toDisplayResultError(error: AdError): DisplayResult.Error =
        DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, "${error.code} - ${error.message}", RequestFailure.INTERNAL)

    /** A Google load error as a fetch failure: codes 0 to 3 are internal, invalid request, network error and no fill. */
    fun toFetchFailure(error: LoadAdError): FetchFailure = FetchFailure(
        when (error.code) {
            // Any code outside 0 to 3, such as 9, falls to UNKNOWN, and in every case Google's
            // message is kept as the failure's text.
            0 -> RequestFailure.INTERNAL
            1 -> RequestFailure.CONFIGURATION_ERROR
            2 -> RequestFailure.NETWORK_ERROR
            3 -> RequestFailure.NO_FILL
            else -> RequestFailure.UNKNOWN
        },
        error.message
    )
}
