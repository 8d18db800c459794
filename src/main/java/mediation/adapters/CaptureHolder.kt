/*
 * Every caller gets the same ScreenCapturer, created once with the object.
 */
package mediation.adapters

/** Holds the one screen capturer that the ad-image reports use. */
object CaptureHolder {
    private val screenCapturer = ScreenCapturer()

    @JvmStatic
    fun getScreenCapturer(): ScreenCapturer = screenCapturer
}
