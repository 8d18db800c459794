/*
 * Wraps one ad type's JSON settings, which may be null, in an AdTypeConfig.
 */
package mediation.adapters

import org.json.JSONObject

/** Parses a network's settings of one ad type. */
object AdConfigParser {
    @JvmStatic
    fun parse(json: JSONObject?): AdTypeConfig = AdTypeConfig(json)
}
