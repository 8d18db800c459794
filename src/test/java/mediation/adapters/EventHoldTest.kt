package mediation.adapters

import android.app.Activity
import backend.BackendStandIn
import com.fyber.FairBid
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.request.MediationRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The SDK's events wait while the app is in the background (its own JVM: the SDK watches the first app's activities). */
@RunWith(RobolectricTestRunner::class)
class EventHoldTest {
    private val backend = BackendStandIn(File.createTempFile("config", ".json").apply {
        writeText("""{"networks": [{"name": "fyber_marketplace"}],
            "placements": [{"id": 401, "name": "I", "ad_type": "interstitial", "ad_units": [{"id": 1, "url": "/auction"}]}]}""")
    }, null).start()

    @After
    fun stop() = backend.stop()

    /**
     * This counts posts to /event whose body contains "event_id":2000.
     */
    private fun requestEvents() = backend.received.count { it.path == "/event" && it.body.contains("\"event_id\":2000") }

    @Test
    fun eventsWaitWhileTheAppIsInTheBackgroundAndGoOutOnItsReturn() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        FairBid.start("1234", controller.get())
        // The loop waits for the SDK to finish starting, which is signalled by mediationAnalysis
        // being set.
        repeat(100) { if (ServiceLocator.adapterStatusRepository.mediationAnalysis == null) AdapterTestSupport.idle(2) }

        controller.pause().stop()
        AdapterTestSupport.await(ServiceLocator.mediationManager.request(MediationRequest(AdType.INTERSTITIAL, 401)))
        // Extra idle rounds give a held event time to go out, so the zero count below is not just
        // a race.
        AdapterTestSupport.idle(30)
        assertTrue(backend.received.any { it.path == "/auction" })
        assertEquals(0, requestEvents())

        controller.start().resume()
        // Polls until the held event is posted or 100 rounds have passed.
        repeat(100) { if (requestEvents() == 0) AdapterTestSupport.idle(1) }
        // Exactly one post shows the held event was sent once, not repeated.
        assertEquals(1, requestEvents())
    }
}
