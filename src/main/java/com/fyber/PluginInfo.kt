/*
 * Names the wrapping framework by trying to load each marker class: the result is "flutter" when
 * the Flutter plugin interface is on the class path, and null when no marker class loads.
 */
package com.fyber

/** The framework that the app wraps the SDK in, found by the framework's own classes. */
object PluginInfo {
    private val frameworks = mapOf("flutter" to "io.flutter.embedding.engine.plugins.FlutterPlugin")

    @JvmStatic
    fun getPluginName(): String? = frameworks.entries.firstOrNull { (_, className) ->
        try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }?.key
}
