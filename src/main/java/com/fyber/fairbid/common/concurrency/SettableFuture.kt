package com.fyber.fairbid.common.concurrency

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/** A future that is completed once, by set or setException, and tells its listeners on their executors. */
class SettableFuture<T> private constructor() {
    fun interface Listener<T> {
        fun onComplete(result: T?, error: Throwable?)
    }

    private val done = CountDownLatch(1)
    private val listeners = mutableListOf<Pair<Listener<T>, Executor>>()
    @Volatile private var result: T? = null
    @Volatile private var error: Throwable? = null

    val isDone: Boolean get() = done.count == 0L

    fun set(value: T): Boolean = complete(value, null)

    fun setException(throwable: Throwable): Boolean = complete(null, throwable)

    private fun complete(value: T?, throwable: Throwable?): Boolean {
        val toRun = synchronized(this) {
            if (isDone) return false
            result = value
            error = throwable
            done.countDown()
            listeners.toList().also { listeners.clear() }
        }
        toRun.forEach { (listener, executor) -> executor.execute { listener.onComplete(value, throwable) } }
        return true
    }

    fun addListener(listener: Listener<T>, executor: Executor) {
        synchronized(this) {
            if (!isDone) {
                listeners.add(listener to executor)
                return
            }
        }
        executor.execute { listener.onComplete(result, error) }
    }

    /** The value when the future completed with one, else the default. */
    fun getOrDefault(default: T): T = if (isDone && error == null) result ?: default else default

    fun get(): T? {
        done.await()
        return result
    }

    fun get(timeout: Long, unit: TimeUnit): T? {
        done.await(timeout, unit)
        return result
    }

    companion object {
        @JvmStatic
        fun <T> create(): SettableFuture<T> = SettableFuture()
    }
}
