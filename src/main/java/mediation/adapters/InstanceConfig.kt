/*
 * Wraps one instance's JSON settings in an AuctionConfig by copying every entry in init.
 * Factory.create is the only way to build one, since the constructor is private.
 */
package mediation.adapters

import org.json.JSONObject

/** The settings of one network instance. */
class InstanceConfig private constructor(json: JSONObject) : AuctionConfig() {
    init {
        putAll(json)
    }

    object Factory {
        @JvmStatic
        fun create(json: JSONObject) = InstanceConfig(json)
    }
}
