package mediation.adapters

import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.internal.ContextReference
import java.util.concurrent.ExecutorService

class PauseAwareTask(
    val task: Runnable,
    pauseSignal: AppPauseSignal,
    val executor: ExecutorService
) : Runnable {
    val pauseSignal: PauseSignal = pauseSignal

    class ContextAndExecutor(
        val contextReference: ContextReference,
        val executor: ExecutorService
    )

    /**
     * If b is false the task goes straight to the executor; otherwise it waits in c for callback
     * a.
     */
    override fun run() {
        if (!pauseSignal.b.get()) {
            executor.execute(task)
        } else {
            pauseSignal.c.add(object : PauseSignal.a_2 {
                override fun a(pauseSignal: PauseSignal) {
                    // Removes itself first, so one registration runs the task once.
                    pauseSignal.c.remove(this)
                    executor.execute(task)
                }
                override fun b(pauseSignal: PauseSignal) {}
            })
        }
    }
}
