/*
 * Checks the Flutter plugin's method and event channels. Before each test the plugin is attached
 * to a DartMessenger and a Robolectric activity, and the Dart side listens on
 * digitalTurbine/events. Calls on digitalTurbine then set up the offer wall's user and consents,
 * show the wall, or are rejected. Their replies and the events collected in order are compared
 * with what is expected.
 */
package unnamed

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import com.fyber.ads.ofw.OfferWallActivity
import com.fyber.fairbid.ads.OfferWall
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DigitalTurbinePluginTest {
    private val messenger = DartMessenger()
    private val plugin = DigitalTurbinePlugin()
    /**
     * Every event the Dart side receives on digitalTurbine/events, in order.
     */
    private val events = mutableListOf<Any?>()
    private lateinit var activity: Activity

    @Before
    fun attach() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Engine first, then activity, as Flutter attaches a plugin.
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(messenger))
        plugin.onAttachedToActivity(object : ActivityPluginBinding {
            override fun getActivity(): Activity = activity
        })
        // The listener is registered before listen is sent, so no event is missed; listen starts
        // the stream, and cancel in a later test stops it.
        messenger.setDartListener("digitalTurbine/events") { events.add(it) }
        messenger.sendToPlatform("digitalTurbine/events", MethodCall("listen", null)) {}
    }

    private fun call(method: String, vararg args: Pair<String, String>): Any? {
        var answer: Any? = null
        messenger.sendToPlatform("digitalTurbine", MethodCall(method, mapOf(*args))) { answer = it }
        // Idles the main looper so that a reply posted there arrives before answer is returned;
        // answer stays null if none arrives.
        ShadowLooper.idleMainLooper()
        return answer
    }

    @Test
    fun initializeKeepsTheUserIdAndBothConsents() {
        assertEquals(MethodChannel.Reply.Success(true), call("initialize", "userId" to "user-1"))
        assertEquals("user-1", OfferWall.userId)
        // Initialize also sets both privacy consents, GDPR true and the CCPA string 1YNN.
        assertEquals(OfferWallPrivacyConsent.GDPR(true), OfferWall.consents[OfferWallPrivacyConsent.GDPR::class.java])
        assertEquals(OfferWallPrivacyConsent.CCPA("1YNN"), OfferWall.consents[OfferWallPrivacyConsent.CCPA::class.java])
    }

    @Test
    fun showOfferwallOpensTheWallAndReportsShowAndClose() {
        call("initialize", "userId" to "user-1")
        assertEquals(MethodChannel.Reply.Success(true), call("showOfferwall", "appId" to "1234"))
        // Showing sends onShow with a null placementId at once.
        assertEquals(listOf(mapOf("event" to "onShow", "placementId" to null)), events)

        val intent = shadowOf(activity).nextStartedActivity
        // Robolectric does not launch started activities, so the wall is built from the intent the
        // host started.
        val controller = Robolectric.buildActivity(OfferWallActivity::class.java, intent).setup()
        val texts = allTexts(controller.get().window.decorView)
        assertTrue(texts.toString(), texts.contains("App ID: 1234") && texts.contains("User ID: user-1"))

        allViews(controller.get().window.decorView).filterIsInstance<Button>().first { it.text == "Close" }.performClick()
        assertTrue(controller.get().isFinishing)
        // onClose is expected only after the activity is paused, stopped and destroyed and the
        // looper has run.
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
        assertEquals(mapOf("event" to "onClose", "placementId" to null), events.last())
    }

    @Test
    fun showOfferwallAnswersFalseWithoutAppIdOrActivity() {
        // With no appId the call answers false.
        assertEquals(MethodChannel.Reply.Success(false), call("showOfferwall"))
        // After detaching there is no activity, so even a call with appId answers false, starts
        // nothing and sends no event.
        plugin.onDetachedFromActivity()
        assertEquals(MethodChannel.Reply.Success(false), call("showOfferwall", "appId" to "1234"))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(events.isEmpty())
    }

    @Test
    fun unknownMethodIsNotImplementedAndCancelStopsEvents() {
        // An unknown method leaves answer null.
        assertNull(call("unknownMethod"))
        // After cancel, the show below must send no event.
        messenger.sendToPlatform("digitalTurbine/events", MethodCall("cancel", null)) {}
        call("showOfferwall", "appId" to "1234")
        assertTrue(events.isEmpty())
    }

    /**
     * Lists the view and all its descendants in preorder.
     */
    private fun allViews(view: android.view.View): List<android.view.View> =
        listOf(view) + ((view as? android.view.ViewGroup)?.let { group ->
            (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) }
        } ?: emptyList())

    private fun allTexts(view: android.view.View) = allViews(view).filterIsInstance<TextView>().map { it.text.toString() }
}
