/*
 * Lets one side complete a value or a failure while others block in get or react through listeners
 * run on executors they choose. A CountDownLatch marks completion and the monitor guards the
 * pending listeners. Whichever of set and setException comes first wins.
 */
package com.fyber.fairbid.common.concurrency

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeoutException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/** A future that is completed once, by set or setException, and tells its listeners on their executors. */
@Suppress("UNCHECKED_CAST")
class SettableFuture<T> private constructor() {
    fun interface Listener<T> {
        fun onComplete(result: T?, error: Throwable?)
    }

    private val done = CountDownLatch(1)
    private val listeners = mutableListOf<Pair<Listener<in T>, Executor>>()
    @Volatile private var result: T? = null
    @Volatile private var error: Throwable? = null

    val isDone: Boolean get() = done.count == 0L

    fun set(value: T?): Boolean = complete(value, null)

    fun setException(throwable: Throwable): Boolean = complete(null, throwable)

    private fun complete(value: T?, throwable: Throwable?): Boolean {
        // Inside the lock the outcome is written before the latch opens, so any thread that sees
        // isDone also sees result and error. Pending listeners are taken out and cleared here,
        // then run after the lock is released.
        val toRun = synchronized(this) {
            // A second completion, for example set after setException, returns false and keeps the
            // first outcome.
            if (isDone) return false
            result = value
            error = throwable
            done.countDown()
            listeners.toList().also { listeners.clear() }
        }
        toRun.forEach { (listener, executor) -> executor.execute { listener.onComplete(value, throwable) } }
        return true
    }

    fun addListener(listener: Listener<in T>, executor: Executor) {
        synchronized(this) {
            // This check shares its lock with complete. A listener is therefore either queued and
            // later run by complete, or it sees completion and runs here, never both.
            if (!isDone) {
                listeners.add(listener to executor)
                return
            }
        }
        executor.execute { listener.onComplete(result, error) }
    }

    /** Runs the task once this future completes, whatever its outcome. */
    fun addListener(task: Runnable, executor: Executor) = addListener(Listener<T> { _, _ -> task.run() }, executor)

    /** The value when the future completed with one, else the default. */
    fun getOrDefault(default: T): T = if (isDone && error == null) result ?: default else default

    /** Hands this future's outcome on to the other future. */
    fun forwardTo(other: SettableFuture<T>, executor: Executor) {
        addListener({ value, error -> if (error != null) other.setException(error) else other.set(value) }, executor)
    }

    /** Runs the block with this future's outcome. */
    fun onComplete(executor: Executor, block: (T?, Throwable?) -> Unit) = addListener(Listener(block), executor)

    /** A future with this one's outcome, or that fails with a TimeoutException after the time. */
    fun withTimeout(executor: ScheduledExecutorService, time: Long, unit: TimeUnit): SettableFuture<T> {
        val timed = create<T>()
        // The timeout task and the forwarding race to complete timed, and the loser's call returns
        // false. For example, with a 3 s timeout, a value arriving after 5 s is dropped from
        // timed.
        val timeout = executor.schedule({ timed.setException(TimeoutException("Timed out after $time $unit")) }, time, unit)
        forwardTo(timed, Runnable::run)
        // Once timed completes either way, the scheduled task is cancelled without interrupting
        // it.
        timed.addListener({ _, _ -> timeout.cancel(false) }, Runnable::run)
        return timed
    }

    /** Waits for the outcome: the value, or the failure thrown as an ExecutionException. */
    fun get(): T {
        done.await()
        error?.let { throw ExecutionException(it) }
        return result as T
    }

    fun get(timeout: Long, unit: TimeUnit): T {
        if (!done.await(timeout, unit)) throw TimeoutException("No result after $timeout $unit")
        error?.let { throw ExecutionException(it) }
        return result as T
    }

    companion object {
        @JvmStatic
        fun <T> create(): SettableFuture<T> = SettableFuture()
    }
}
