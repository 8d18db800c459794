/*
 * Wraps an adapter's minimum-version check as a no-argument function that returns its result.
 */
package mediation.adapters

import com.fyber.fairbid.mediation.abstr.NetworkAdapter

class IntegratedVersionCheck(val adapter : NetworkAdapter) : () -> VersionCheckResult {
    override fun invoke(): VersionCheckResult {
        return adapter.isIntegratedVersionBelowMinimum()
    }
}
