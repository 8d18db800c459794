/*
 * Sends work to the main looper through one Handler. execute always posts, even when called from
 * the main thread, while submit can run the task inline. asExecutorService wraps the same posting
 * in an ExecutorService whose lifecycle methods do nothing, so it never reports being shut down
 * and keeps accepting tasks.
 */
package mediation.adapters

import android.os.Handler
import android.os.Looper
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/** Runs tasks on the main thread. */
class MainThreadExecutor private constructor(private val handler: Handler) : Executor {
    override fun execute(command: Runnable) {
        handler.post(command)
    }

    /** Runs the task on the main thread: at once when runNow is set and the caller is on it, else posted. */
    fun submit(task: Runnable, runNow: Boolean) {
        // Examples: runNow true on the main thread runs the task before returning; runNow true on
        // a worker thread, or runNow false anywhere, posts it.
        if (runNow && Looper.myLooper() == handler.looper) task.run() else handler.post(task)
    }

    /** The same main thread as an ExecutorService, for the adapters' view work. */
    fun asExecutorService(): ExecutorService = object : AbstractExecutorService() {
        override fun execute(command: Runnable) = this@MainThreadExecutor.execute(command)
        override fun shutdown() {}
        override fun shutdownNow(): List<Runnable> = emptyList()
        override fun isShutdown() = false
        override fun isTerminated() = false
        override fun awaitTermination(timeout: Long, unit: TimeUnit) = false
    }

    companion object {
        @JvmStatic
        fun create(): MainThreadExecutor = MainThreadExecutor(Handler(Looper.getMainLooper()))
    }
}
