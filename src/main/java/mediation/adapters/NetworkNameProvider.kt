/*
 * Exposes the network name as a one-entry map, rebuilt on every read.
 */
package mediation.adapters

class NetworkNameProvider(
    private val networkName: String
) : ParamsSource {

    override val networkParams: Map<String, Any>
        get() = mapOf("network_name" to networkName)
}
