/*
 * Links the app's own bidding integration with the SDK. The app installs a slot loader, and the
 * SDK asks it to load slots. The app's bids then meet the fetches waiting for them by slot UUID.
 * Both maps are ConcurrentHashMaps, which accept neither null keys nor null values.
 */
package com.fyber.fairbid.adapters

import java.util.concurrent.ConcurrentHashMap

/**
 * Where the app plugs its own APS integration in: the slot loader that the SDK asks for bids, and
 * the bids by slot UUID, handed to the fetch that waits for them or kept until one asks.
 */
object APSAdapter {
    /** Loads an APS slot; the app answers with a bid for the slot. */
    interface SlotLoader {
        fun loadAPSInterstitialSlot(slotUuid: String)

        fun loadAPSBannerSlot(slotUuid: String, width: Int, height: Int)

        fun loadAPSRewardedSlot(slotUuid: String)
    }

    /** Takes a slot's bid: its price point and its bid info. */
    fun interface BidInfoConsumer {
        fun consume(pricePoint: String, bidInfo: String)
    }

    @JvmStatic
    @Volatile
    var slotLoader: SlotLoader? = null

    /** Bids (price point to bid info) that arrived before a fetch asked for their slot. */
    @JvmStatic
    val pendingBids: MutableMap<String, Pair<String, String>> = ConcurrentHashMap()

    /** The fetches waiting for a bid, by slot UUID. */
    @JvmStatic
    val bidInfoConsumers: MutableMap<String, BidInfoConsumer> = ConcurrentHashMap()
}
