/*
 * Reusable function object that stops whatever adapter it is given.
 */
package mediation.adapters

internal object AdapterStopAction: (AdAdapter) -> Unit {
    override fun invoke(adapter: AdAdapter) {
        adapter.stop()
    }
}
