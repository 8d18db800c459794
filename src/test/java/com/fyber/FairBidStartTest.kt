/*
 * Drives the plugin end to end under Robolectric. Each test has a backend started from a temporary
 * JSON config, and call() sends a method call through a fresh plugin and messenger and returns the
 * reply. The tests check a full start against that config, the refusal of a start missing appId or
 * userId, and a mediation start that fails on unreadable JSON and succeeds once the file is
 * rewritten.
 */
package com.fyber

import android.app.Activity
import backend.BackendStandIn
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.user.UserInfo
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import mediation.adapters.AdapterTestSupport
import mediation.adapters.ServiceContainer
import mediation.adapters.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.DigitalTurbinePlugin
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FairBidStartTest {
    /**
     * The config names a marketplace network, an unknown one, and interstitial placement 101 with
     * a marketplace instance.
     */
    private val config = File.createTempFile("config", ".json").apply {
        // No issues popup: one posted after a test's end would show in the next test.
        writeText("""{"test_suite_popup_enabled": false, "networks": [{"name": "fyber_marketplace"}, {"name": "unknown_network"}],
            "placements": [{"id": 101, "name": "Interstitial", "ad_type": "interstitial", "ad_units": [{"id": 1,
            "instances": [{"network": "fyber_marketplace", "instance_id": "101"}]}]}]}""")
    }
    private var backend = BackendStandIn(config, null).start()

    @After
    fun stop() = backend.stop()

    /**
     * Each call attaches a new DigitalTurbinePlugin to a new DartMessenger and an activity. The
     * reply is kept only if it arrives during sendToPlatform; otherwise null is returned.
     */
    private fun call(method: String, vararg args: Pair<String, String>): Any? {
        val messenger = DartMessenger()
        val activity = AdapterTestSupport.activity()
        DigitalTurbinePlugin().apply {
            onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(messenger))
            onAttachedToActivity(object : ActivityPluginBinding {
                override fun getActivity(): Activity = activity
            })
        }
        var answer: Any? = null
        messenger.sendToPlatform("digitalTurbine", MethodCall(method, mapOf(*args))) { answer = it }
        return answer
    }

    @Test
    fun initializeFairBidStartsTheSdkFromTheBackendConfig() {
        assertEquals(MethodChannel.Reply.Success(true), call("initializeFairBid", "appId" to "1234", "userId" to "user-1"))
        // Idles for up to 100 rounds until the mediation analysis appears; the loop does not fail
        // by itself, the assertions below do.
        repeat(100) { if (ServiceLocator.adapterStatusRepository.mediationAnalysis == null) AdapterTestSupport.idle(2) }

        assertEquals("1234", StartState.getAppId())
        assertEquals("user-1", UserInfo.getRawUserId())
        val request = backend.received.first { it.path == "/config" }
        assertEquals("/config", request.path)
        assertTrue(request.query!!.contains("app_id=1234"))
        assertEquals("Interstitial", ServiceLocator.placementsHandler.getPlacementForId(101).name)
        val adapters = ServiceLocator.adapterPool.all
        // Only the marketplace adapter is built; the unknown network named in the config gets
        // none.
        assertEquals(listOf(Network.FYBERMARKETPLACE), adapters.map { it.network })
        assertTrue(adapters.single().adapterStarted.getOrDefault(false))
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is mediation.adapters.UncaughtExceptionHandlerWrapper)
    }

    @Test
    fun initializeFairBidWithoutAnArgumentStartsNothing() {
        // A missing appId or a missing userId gives Success(false), and no request reaches the
        // backend.
        assertEquals(MethodChannel.Reply.Success(false), call("initializeFairBid", "appId" to "1234"))
        assertEquals(MethodChannel.Reply.Success(false), call("initializeFairBid", "userId" to "user-1"))
        assertFalse(StartState.isStarted())
        assertTrue(backend.received.isEmpty())
    }

    @Test
    fun anUnreadableConfigLeavesMediationUnstartedAndItCanStartLater() {
        config.writeText("not json")
        // The SDK is marked as started directly, so mediation is started through a
        // ServiceContainer instead of the plugin.
        StartState.markStarted("1234")
        val container = ServiceContainer()
        container.contextReference.setActivity(AdapterTestSupport.activity())
        container.mediationManager.startMediation(true)
        AdapterTestSupport.idle(20)
        assertFalse(container.mediationConfig.isLoaded)
        assertTrue(container.adapterPool.all.isEmpty())

        // A valid file makes the second start load the config, and the backend then counts two
        // /config requests, one per start.
        config.writeText("""{"networks": []}""")
        container.mediationManager.startMediation(true)
        repeat(100) { if (!container.mediationConfig.isLoaded) AdapterTestSupport.idle(2) }
        assertTrue(container.mediationConfig.isLoaded)
        assertEquals(2, backend.received.count { it.path == "/config" })
    }
}
