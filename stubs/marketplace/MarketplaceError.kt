// Stand-in for the exchange SDK (an ad service that is not available here): the error passed to failure callbacks.
package marketplace

class MarketplaceError(val code: Int, val message: String) {
    override fun toString() = "MarketplaceError($code, $message)"
}
