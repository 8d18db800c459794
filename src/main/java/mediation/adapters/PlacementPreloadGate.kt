/*
 * Lets each placement trigger a preload request at most once, since approved ids are recorded and
 * nothing here removes them.
 */
package mediation.adapters

import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import java.util.LinkedHashSet

internal
object PlacementPreloadGate
{
    @JvmField
    val requestedPlacementIds: MutableSet<String> = LinkedHashSet()

    // Synchronized so two concurrent callers cannot both approve the same id.
    @Synchronized
    fun shouldRequestPlacement(mediationRequest: MediationRequest, placement: Placement): Boolean{
        // Test-suite, automatic and refresh requests are never approved, nor are placements whose
        // default ad unit has preload off.
        val shouldRequest = (!mediationRequest.isTestSuiteRequest
            && placement.defaultAdUnit.preload
            && !mediationRequest.isAutoRequest
            && !mediationRequest.isRefresh
            && !requestedPlacementIds.contains(placement.id.toString()))
        if (shouldRequest) {
            requestedPlacementIds.add(placement.id.toString())
        }
        return shouldRequest
    }
}
