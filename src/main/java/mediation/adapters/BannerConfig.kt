/*
 * Fills the section with every key of the given JSON at construction.
 */
package mediation.adapters

import org.json.JSONObject

/** The banner settings. */
class BannerConfig(json: JSONObject?) : AuctionConfig() {
    init {
        putAll(json)
    }
}
