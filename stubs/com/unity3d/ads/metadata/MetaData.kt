// Stand-in for the Unity Ads metadata (an ad service that is not available here): values are kept in memory once committed.
package com.unity3d.ads.metadata

import android.content.Context

open class MetaData(context: Context?) {
    private val entries = HashMap<String, Any?>()

    fun set(key: String, value: Any?): Boolean {
        entries[key] = value
        return true
    }

    fun commit() = synchronized(committed) { committed.putAll(entries) }

    internal companion object {
        val committed = HashMap<String, Any?>()
    }
}

class MediationMetaData(context: Context?) : MetaData(context) {
    fun setName(name: String) { set("mediation.name", name) }

    fun setVersion(version: String) { set("mediation.version", version) }
}
