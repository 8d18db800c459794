// Stand-in for the Flutter embedding (the host, not served here).
package io.flutter.plugin.common

/**
 * Hands each call that arrives on its name to its handler and hands the handler's answer back:
 * `Reply.Success`, `Reply.Error`, or null for a method that is not implemented.
 */
class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    sealed class Reply {
        data class Success(val result: Any?) : Reply()
        data class Error(val code: String, val message: String?, val details: Any?) : Reply()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                it.onMethodCall(message as MethodCall, object : Result {
                    override fun success(result: Any?) = reply(Reply.Success(result))
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                        reply(Reply.Error(errorCode, errorMessage, errorDetails))
                    override fun notImplemented() = reply(null)
                })
            }
        })
    }
}
