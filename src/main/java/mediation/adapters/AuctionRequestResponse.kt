/*
 * Holds one auction reply: response headers, parsed JSON body and HTTP status code.
 */
package mediation.adapters

import org.json.JSONObject

data class AuctionRequestResponse(
    val headers: Map<String, String>,
    val response: JSONObject,
    val statusCode: Int,
)
