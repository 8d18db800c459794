package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import java.util.concurrent.Executor

/** Helpers that join settable futures. */
object FutureUtils {
    /** Completes [target] with the outcome of [source], on the executor, once [source] completes. */
    @JvmStatic
    fun <T> propagate(source: SettableFuture<T>, target: SettableFuture<T>, executor: Executor) {
        source.addListener({ result, error ->
            @Suppress("UNCHECKED_CAST")
            if (error != null) target.setException(error) else target.set(result as T)
        }, executor)
    }
}
