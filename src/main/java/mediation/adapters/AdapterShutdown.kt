package mediation.adapters

/**
 * Function form of stop(), usable wherever a one-argument callback is expected.
 */
object AdapterShutdown : (AmazonRewardedAdapter) -> Unit {
    override fun invoke(adapter: AmazonRewardedAdapter) {
        adapter.stop()
    }
}
