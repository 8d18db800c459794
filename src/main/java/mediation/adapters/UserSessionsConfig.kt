/*
 * Builds an AuctionConfig whose entries come from the given JSON through putAll.
 */
package mediation.adapters

import org.json.JSONObject

/** The user sessions settings. */
class UserSessionsConfig(json: JSONObject?) : AuctionConfig() {
    init {
        putAll(json)
    }
}
