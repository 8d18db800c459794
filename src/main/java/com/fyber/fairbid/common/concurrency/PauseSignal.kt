/*
 * Tracks a paused flag and calls its listeners on the thread that changes the flag.
 */
package com.fyber.fairbid.common.concurrency

import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

/** A paused or running signal; `paused` is true while paused and `listeners` hear each change. */
open class PauseSignal(paused: Boolean = false) {
    interface Listener {
        /** The signal resumed. */
        fun onResumed(pauseSignal: PauseSignal)

        /** The signal paused. */
        fun onPaused(pauseSignal: PauseSignal)
    }

    @JvmField
    val paused = AtomicBoolean(paused)

    @JvmField
    val listeners: MutableCollection<Listener> = CopyOnWriteArraySet()

    fun pause() {
        // compareAndSet makes only a real change notify: pausing an already paused signal calls no
        // listener, and two racing pause calls notify once.
        if (paused.compareAndSet(false, true)) listeners.forEach { it.onPaused(this) }
    }

    fun resume() {
        if (paused.compareAndSet(true, false)) listeners.forEach { it.onResumed(this) }
    }
}
