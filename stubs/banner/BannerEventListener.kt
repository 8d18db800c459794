// Stand-in for the exchange SDK (an ad service that is not available here): banner event listener, only the members that the project calls.
package banner

/**
 * The stub never calls any of these callbacks by itself.
 */
interface BannerEventListener {
    fun onSizeChange(width: Int, height: Int)
    fun onClick()
    fun onDismiss()
}
