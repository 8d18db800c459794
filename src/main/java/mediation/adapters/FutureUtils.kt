/*
 * Bridges SettableFuture outcomes: propagate forwards one future's outcome into another, and
 * ResultCallback folds a future's value or error into one typed callback.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.ExecutorPool
import com.fyber.fairbid.common.concurrency.SettableFuture
import java.util.concurrent.Executor

/** Helpers for futures. */
object FutureUtils {
    /** Completes [target] with the outcome of [source], on the executor, once [source] completes. */
    @JvmStatic
    fun <T> propagate(source: SettableFuture<T>, target: SettableFuture<T>, executor: Executor) = source.forwardTo(target, executor)

    /**
     * Hears a future's outcome, on the SDK's pool, once its creator calls [listen]: after the
     * subclass is built, so that the outcome never reaches a half-built callback.
     */
    abstract class ResultCallback<T>(private val future: SettableFuture<T>) {
        fun listen() {
            // A Throwable that is not an Exception, such as an Error, is wrapped in a new
            // Exception; a null error stays null.
            future.addListener({ result, error ->
                onWaterfallResult(result, error as? Exception ?: error?.let { Exception(it) })
            }, ExecutorPool.getInstance())
        }

        abstract fun onWaterfallResult(result: T?, exception: Exception?)
    }
}
