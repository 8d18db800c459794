// Stand-in for the Flutter embedding (the host, not served here): messages pass as plain objects, not encoded bytes.
package io.flutter.plugin.common

/** Carries messages by channel name between the platform side and the Dart side. */
interface BinaryMessenger {
    fun interface BinaryMessageHandler {
        fun onMessage(message: Any?, reply: (Any?) -> Unit)
    }

    /** Sends a message from the platform side to whatever listens on the channel on the Dart side. */
    fun send(channel: String, message: Any?)

    /** Sets the platform-side handler of a channel, or removes it with null. */
    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}
