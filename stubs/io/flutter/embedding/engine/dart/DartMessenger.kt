// Stand-in for the Flutter embedding (the host, not served here): the engine's messenger, in memory.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import java.util.concurrent.ConcurrentHashMap

/** The engine's messenger: the platform's handlers on one side, the Dart side's listeners on the other. */
class DartMessenger : BinaryMessenger {
    private val platformHandlers = ConcurrentHashMap<String, BinaryMessenger.BinaryMessageHandler>()
    private val dartListeners = ConcurrentHashMap<String, (Any?) -> Unit>()

    override fun send(channel: String, message: Any?) {
        // The listener runs at once on the caller's thread; the engine delivers messages to Dart
        // asynchronously.
        dartListeners[channel]?.invoke(message)
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        if (handler == null) platformHandlers.remove(channel) else platformHandlers[channel] = handler
    }

    /** The Dart side's call on a channel; the reply is null when no handler answers. */
    fun sendToPlatform(channel: String, message: Any?, reply: (Any?) -> Unit) {
        val handler = platformHandlers[channel]
        if (handler == null) reply(null) else handler.onMessage(message, reply)
    }

    /** The Dart side listens for what the platform sends on a channel. */
    fun setDartListener(channel: String, listener: (Any?) -> Unit) {
        dartListeners[channel] = listener
    }
}
