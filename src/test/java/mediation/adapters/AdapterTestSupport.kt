/*
 * Gives the adapter tests a started adapter pool and ways to wait for its asynchronous work.
 * startAdapters wraps a networks array in a full config, loads it into a fresh service container,
 * starts every pooled adapter and then idles. It must run before fetch, which needs an adapter
 * from that pool. Both await and fetch rely on idle to pump the main looper, so results that
 * background threads post get delivered.
 */
package mediation.adapters

import android.app.Activity
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** Starts a config's adapters as the SDK joins them (config parser, service container, adapter pool), for the tests. */
object AdapterTestSupport {
    /**
     * The activity is created, started and resumed through setup(), so adapters get a live
     * activity.
     */
    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** A fresh service graph whose adapter pool created and started the adapters of the config's networks. */
    fun startAdapters(networks: String, activity: Activity = activity(), appId: String = "1234"): ServiceContainer {
        val container = ServiceContainer()
        // The activity is set before any adapter starts, so adapters that need one at start time
        // have it.
        container.contextReference.setActivity(activity)
        val config = ConfigParser.parseFullConfig(JSONObject("""{"networks": $networks}"""))
        container.mediationConfig.load(config)
        container.adapterPool.configure(config.adapterConfigurations, appId)
        container.adapterPool.all.forEach { it.start() }
        idle()
        return container
    }

    /** Runs the main looper until the background threads have posted their results. */
    fun idle(rounds: Int = 10) {
        // Each round drains the main looper and then sleeps 10 ms, so background threads can post
        // more work. The final drain delivers whatever the last sleep let in.
        repeat(rounds) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        ShadowLooper.idleMainLooper()
    }

    /**
     * Polls up to 100 times with one idle round each, which gives a future about a second plus
     * looper time before the AssertionError. A future completed with null returns null.
     */
    fun <T> await(future: SettableFuture<T>): T? {
        repeat(100) {
            if (future.isDone) return future.get()
            idle(1)
        }
        throw AssertionError("The future did not complete")
    }

    /** Fetches through the adapter's fetch entry and waits for the result. */
    fun fetch(adapter: NetworkAdapter, adType: Constants.AdType, instanceId: String): DisplayableFetchResult =
        await(adapter.fetch(FetchOptions(adapter.canonicalName, adType, instanceId)))!!
}
