/*
 * Hands a task to an executor, but holds it back while the app pause signal is set and releases it
 * on the next resume.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.internal.ContextReference
import java.util.concurrent.ExecutorService

class PauseAwareTask(
    val task: Runnable,
    pauseSignal: AppPauseSignal,
    val executor: ExecutorService
) : Runnable {
    /**
     * Stored as the general PauseSignal type, which is all run needs.
     */
    val pauseSignal: PauseSignal = pauseSignal

    class ContextAndExecutor(
        val contextReference: ContextReference,
        val executor: ExecutorService
    )

    /**
     * If paused is false the task goes straight to the executor; otherwise it waits in listeners for
     * callback onResumed.
     */
    override fun run() {
        if (!pauseSignal.paused.get()) {
            executor.execute(task)
        } else {
            pauseSignal.listeners.add(object : PauseSignal.Listener {
                override fun onResumed(pauseSignal: PauseSignal) {
                    // The listener removes itself first, which makes it one-shot: the task runs on
                    // the first resume only and not on later ones.
                    pauseSignal.listeners.remove(this)
                    executor.execute(task)
                }
                override fun onPaused(pauseSignal: PauseSignal) {}
            })
        }
    }
}
