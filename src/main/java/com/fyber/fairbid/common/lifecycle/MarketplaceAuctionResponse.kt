package com.fyber.fairbid.common.lifecycle

import org.json.JSONObject

/** The exchange's auction response for a fetch: its body and headers. */
class MarketplaceAuctionResponse(val auctionResponseBody: JSONObject, val headers: Map<String, String>)
