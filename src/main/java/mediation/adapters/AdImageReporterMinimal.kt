package mediation.adapters

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import java.io.ByteArrayOutputStream
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Takes an ad's activity screenshot after a delay (only the member that the adapters call, until
 * AdImageReporter.kt with its analytics upload is in the build and replaces this file).
 */
class AdImageReporter(private val executorService: ScheduledExecutorService) {
    fun scheduleActivityScreenshot(
        activity: Activity,
        adapter: NetworkAdapter,
        adType: Constants.AdType,
        screenshotFormat: ImageFormat,
        compressionQuality: Int,
        scale: Int,
        placementShow: PlacementShow,
        latency: Long,
    ) {
        executorService.schedule({
            activity.runOnUiThread {
                val view = activity.window.decorView
                if (view.width == 0 || view.height == 0) return@runOnUiThread
                var bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // scale is the target length of the shorter side; 0 keeps the size.
                if (scale != 0) {
                    val ratio = scale.toDouble() / minOf(bitmap.width, bitmap.height)
                    bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt(), (bitmap.height * ratio).toInt(), true)
                }
                val bytes = ByteArrayOutputStream().also { bitmap.compress(screenshotFormat.compressFormat, compressionQuality.coerceIn(0, 100), it) }.size()
                Logger.debug("AdImageReporter - ${adapter.marketingName} $adType screenshot taken: $bytes bytes (${screenshotFormat.extension})")
            }
        }, latency, TimeUnit.MILLISECONDS)
    }
}
