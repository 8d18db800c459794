/*
 * Function object that loads any given AmazonBannerAdapter with the stored options and discards
 * the returned future.
 */
package mediation.adapters

import com.fyber.fairbid.common.lifecycle.FetchOptions

class LoadAdapterAction(
    private val options: FetchOptions
) : (AmazonBannerAdapter) -> Unit {
    override fun invoke(adapter: AmazonBannerAdapter) {
        adapter.load(options)
    }
}
