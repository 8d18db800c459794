// Stand-in for the Flutter embedding (the host, not served here).
package io.flutter.plugin.common

/**
 * A stream of events. The Dart side sends `MethodCall("listen")` or `MethodCall("cancel")` on the
 * channel's name; while it listens, the stream handler's EventSink sends each event back on that name.
 */
class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)
        fun onCancel(arguments: Any?)
    }

    /**
     * Only success here; Flutter's EventSink also has error and endOfStream.
     */
    interface EventSink {
        fun success(event: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                val call = message as MethodCall
                when (call.method) {
                    "listen" -> it.onListen(call.arguments, object : EventSink {
                        override fun success(event: Any?) = messenger.send(name, event)
                    })
                    "cancel" -> it.onCancel(call.arguments)
                }
                reply(null)
            }
        })
    }
}
