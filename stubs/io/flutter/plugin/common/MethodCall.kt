// Stand-in for the Flutter embedding (the host, not served here).
package io.flutter.plugin.common

/** A method name with its arguments, a map of named values. */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    /**
     * Arguments that are not a map give null here, where Flutter throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
