/*
 * Keys one FetchStateMachine per ad type and instance in a ConcurrentHashMap, which threads may
 * share without outside locking.
 */
package mediation.adapters

import com.fyber.fairbid.common.lifecycle.FetchResult
import java.util.concurrent.ConcurrentHashMap

/** The fetches of non-traditional networks, by ad type and instance, and the factory of their results. */
class FetchStateMap(val fetchResultFactory: FetchResult.Factory) {
    val machines: MutableMap<FetchKey, FetchStateMachine> = ConcurrentHashMap()
}
