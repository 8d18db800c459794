// Stand-in for the Flutter embedding (the host, not served here).
package io.flutter.embedding.engine.plugins.activity

/** A plugin that the engine tells about the app's activity. */
interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)
    fun onDetachedFromActivityForConfigChanges()
    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)
    fun onDetachedFromActivity()
}
