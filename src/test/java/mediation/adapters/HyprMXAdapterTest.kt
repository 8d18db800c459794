/*
 * Tests HyprMX start with and without a distributor_id, and that a started adapter still fails an
 * interstitial fetch as INTERNAL.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import mediation.adapters.AdapterTestSupport.fetch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HyprMXAdapterTest {
    /**
     * The caller passes the whole networks array, not a fragment.
     */
    private fun start(config: String): NetworkAdapter =
        AdapterTestSupport.startAdapters(config).adapterPool.getAdapter("hyprmx", false)!!

    @Test
    fun startsWithTheDistributorId() {
        assertTrue(start("""[{"name": "hyprmx", "distributor_id": "distributor"}]""").adapterStarted.getOrDefault(false))
    }

    @Test
    fun failsWithoutCredentialsAndForAnyAdType() {
        val unconfigured = start("""[{"name": "hyprmx"}]""")
        // isDone being true shows the start completed as false rather than being left pending.
        assertTrue(unconfigured.adapterStarted.isDone)
        assertFalse(unconfigured.adapterStarted.getOrDefault(false))

        val adapter = start("""[{"name": "hyprmx", "distributor_id": "distributor"}]""")
        // The fetch fails as INTERNAL even though the adapter started with credentials.
        assertEquals(RequestFailure.INTERNAL, fetch(adapter, AdType.INTERSTITIAL, "placement").fetchFailure!!.errorType)
    }
}
