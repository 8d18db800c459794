/*
 * Puts a crash handler in front of an earlier one. The first uncaught exception is reported to
 * analytics with the adapter pool if the SDK has started, and then handed to the previous handler.
 * The guard flag is never reset, so any later exception, on any thread, returns at once.
 */
package mediation.adapters

import java.util.concurrent.atomic.AtomicBoolean

class UncaughtExceptionHandlerWrapper(
    val previousHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {
    val handlingException = AtomicBoolean(false)

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        if (!handlingException.compareAndSet(false, true)) {
            // We're already handling an exception, we can't recurse!
            return
        }
        try {
            if (com.fyber.StartState.isStarted()) {
                val adapterPool = ServiceLocator.adapterPool
                val eventTracker = ServiceLocator.analyticsReporter
                eventTracker.reportUncaughtException(
                    exception,
                    adapterPool,
                    false,
                    null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            previousHandler?.uncaughtException(thread, exception)
        }
    }
}
