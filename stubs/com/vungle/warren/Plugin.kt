// Stand-in for the Vungle (Liftoff Monetize) SDK (an ad service that is not available here): only the members that the project calls.
package com.vungle.warren

object Plugin {
    /**
     * Kept but never read here; the SDK passes wrapper info on with its requests.
     */
    private val wrappers = mutableMapOf<VungleApiClient.WrapperFramework, String>()

    @JvmStatic
    fun addWrapperInfo(framework: VungleApiClient.WrapperFramework, version: String) { wrappers[framework] = version }
}
