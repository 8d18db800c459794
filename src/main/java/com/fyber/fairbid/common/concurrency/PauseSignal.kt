package com.fyber.fairbid.common.concurrency

import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

/** A paused or running signal; `b` is true while paused and the listeners in `c` hear each change. */
open class PauseSignal(paused: Boolean = false) {
    interface a_2 {
        /** The signal resumed. */
        fun a(pauseSignal: PauseSignal)

        /** The signal paused. */
        fun b(pauseSignal: PauseSignal)
    }

    @JvmField
    val b = AtomicBoolean(paused)

    @JvmField
    val c: MutableCollection<a_2> = CopyOnWriteArraySet()

    fun pause() {
        if (b.compareAndSet(false, true)) c.forEach { it.b(this) }
    }

    fun resume() {
        if (b.compareAndSet(true, false)) c.forEach { it.a(this) }
    }
}
