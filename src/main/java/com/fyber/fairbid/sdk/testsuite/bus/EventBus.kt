/*
 * A process-wide registry of callbacks by integer message id. A lazily created main-looper handler
 * passes each message to every callback registered for its what.
 */
package com.fyber.fairbid.sdk.testsuite.bus

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The test suite's events: a message sent on the main thread reaches the receivers of its id. */
object EventBus {
    private val receivers = ConcurrentHashMap<Int, MutableList<Handler.Callback>>()

    @JvmStatic
    val eventBusMainThread: Handler by lazy {
        // Returns true, so the handler treats every message as handled whether or not a receiver
        // exists. The callbacks' own return values are ignored.
        Handler(Looper.getMainLooper()) { message ->
            receivers[message.what]?.forEach { it.handleMessage(message) }
            true
        }
    }

    @JvmStatic
    fun registerReceiver(id: Int, receiver: Handler.Callback) {
        // Registering the same callback twice adds it twice, so it then runs twice per message.
        // CopyOnWriteArrayList lets delivery iterate while others register.
        receivers.getOrPut(id) { CopyOnWriteArrayList() }.add(receiver)
    }

    @JvmStatic
    fun unregisterReceiver(id: Int, receiver: Handler.Callback) {
        // Removes one occurrence. The emptied list stays in the map, and hasReceivers treats it as
        // having none.
        receivers[id]?.remove(receiver)
    }

    @JvmStatic
    fun hasReceivers(id: Int): Boolean = !receivers[id].isNullOrEmpty()
}
