// Stand-in for the Flutter embedding (the host, not served here).
package io.flutter.embedding.engine.plugins

import io.flutter.plugin.common.BinaryMessenger

/** A plugin that the engine attaches and detaches. */
interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)
    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    /**
     * Holds only the messenger; Flutter's binding also gives the application context.
     */
    class FlutterPluginBinding(val binaryMessenger: BinaryMessenger)
}
