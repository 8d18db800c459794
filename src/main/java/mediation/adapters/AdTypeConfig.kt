/*
 * Copies all entries of the given JSON, which may be null, into an AuctionConfig.
 */
package mediation.adapters

import org.json.JSONObject

/** The settings of one ad type. */
class AdTypeConfig(json: JSONObject?) : AuctionConfig() {
    init {
        putAll(json)
    }
}
