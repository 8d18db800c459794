/*
 * Delivers every event to the listeners registered at the moment sendEvent iterates, each listener
 * on its own executor.
 */
package com.fyber.fairbid.common.lifecycle

import com.fyber.fairbid.common.concurrency.SettableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/** A stream of events: each listener hears each event on its executor; the first event also completes firstEventFuture. */
class EventStream<T> {
    fun interface EventListener<T> {
        fun onEvent(event: T)
    }

    private val listeners = CopyOnWriteArrayList<Pair<EventListener<T>, Executor>>()

    val firstEventFuture: SettableFuture<T> = SettableFuture.create()

    fun sendEvent(event: T) {
        // Only the first event completes the future, since later set calls return false. A
        // listener added after that event can still learn it from the future.
        firstEventFuture.set(event)
        listeners.forEach { (listener, executor) -> executor.execute { listener.onEvent(event) } }
    }

    fun addListener(listener: EventListener<T>, executor: Executor) {
        listeners.add(listener to executor)
    }

    fun removeListener(listener: EventListener<T>) {
        // Removes every registration of that listener instance, however many times it was added.
        listeners.removeAll { it.first == listener }
    }
}
