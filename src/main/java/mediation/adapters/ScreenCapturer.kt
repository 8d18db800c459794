/*
 * Both capture methods pass a drawing lambda to onMainThread, which runs it as a FutureTask on the
 * main looper and waits for the bitmap on the caller's thread.
 */
package mediation.adapters

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
import com.fyber.fairbid.internal.Logger
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * Draws an ad's view or activity into a software bitmap, on the main thread, and hands it to the
 * calling (background) thread; null when there is nothing drawn on screen or the main thread does
 * not answer in time.
 */
class ScreenCapturer {
    /** The view as it is drawn. */
    fun captureView(network: String, view: View): Bitmap? = onMainThread(network) { draw(view) }

    /**
     * The activity's screen: for a full-screen ad ([offsetType] 1 rewarded, 2 interstitial) the whole
     * window, else only its content, below the system bars.
     */
    fun captureActivity(network: String, activity: Activity, offsetType: Int): Bitmap? = onMainThread(network) {
        val decorView = activity.window.decorView
        // Only offsetType 0 narrows the capture to the content view; any other value draws the
        // whole decor view, and so does a missing content view.
        draw(if (offsetType == 0) decorView.findViewById(android.R.id.content) ?: decorView else decorView)
    }

    private fun draw(view: View): Bitmap? {
        // A view that has not been laid out has zero size, and createBitmap rejects zero sizes.
        if (view.width == 0 || view.height == 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    private fun onMainThread(network: String, capture: () -> Bitmap?): Bitmap? {
        val task = FutureTask(capture)
        // On the main thread the task runs inline, because posting it and then waiting would
        // block, until the timeout, the very looper that must run it.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else Handler(Looper.getMainLooper()).post(task)
        return try {
            task.get(CAPTURE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            Logger.debug("ScreenCapturer - $network - no screenshot: $e")
            null
        }
    }

    companion object {
        const val CAPTURE_TIMEOUT_MS = 2000L
    }
}
