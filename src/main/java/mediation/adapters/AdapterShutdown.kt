package mediation.adapters

/**
 * Function form of shutdown(), usable wherever a one-argument callback is expected.
 */
object AdapterShutdown : Function1<AmazonRewardedAdapter, Unit> { 
    override fun invoke(adapter: AmazonRewardedAdapter) {
        adapter.stop()
    }
}
