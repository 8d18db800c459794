/*
 * Runs a send on the calling thread, then hands the follow-up to the executor once the send is
 * handled.
 */
package mediation.adapters

import java.util.concurrent.Executor

/** Starts one send and, once the send is handled, runs what comes next on the executor. */
class QueuedSendCallback(
    private val send: Runnable,
    private val executor: Executor,
    private val next: () -> Unit
) {
    fun start() = send.run()

    fun onHandled() = executor.execute { next() }
}
