// Stand-in for the Flutter embedding (the host, not served here).
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

/** Gives a plugin the activity that the engine is attached to. */
interface ActivityPluginBinding {
    fun getActivity(): Activity
}
