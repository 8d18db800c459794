package mediation.adapters

import com.fyber.fairbid.internal.Logger
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/** A class capable of queues events up to a certain limit and sending them in the background,
 *  communicating the reply or error to the event listener.
 *
 * @param sender The current EventSender
 * @param ioExecutor An executor service for IO tasks
 */
internal class QueuingEventSender(
    private val sender: EventSender,
    private val ioExecutor: ScheduledThreadPoolExecutor,
    private val contextAndExecutor: PauseAwareTask.ContextAndExecutor
) {
    /** Set while an event is being sent; the events that come meanwhile wait in the queue. */
    private val sending = AtomicBoolean(false)

    /** The event queue **/
    private val eventQueue: ArrayBlockingQueue<AnalyticsEvent> = ArrayBlockingQueue(10000)

    /**
     * Wraps a queued send in a PauseAwareTask that is given the app's background signal and
     * ioExecutor. Only non-immediate sends use it.
     */
    private fun wrapInBackground(task: () -> Unit): PauseAwareTask =
        PauseAwareTask(
            Runnable { task.invoke() },
            contextAndExecutor.contextReference.backgroundSignal,
            ioExecutor
        )

    /** Send an event. Once it has been handled, send the next queued event, if there is one.
     */
    internal fun sendEvent(event: AnalyticsEvent, immediate : Boolean) {
        // While another event is being sent, this one waits in the queue for its turn.
        synchronized(eventQueue) {
            if (sending.getAndSet(true)) {
                eventQueue.offer(event)
                return
            }
        }
        val sendCallbacks = EventCallbacks(event.eventType.id)
        // Immediate events call the sender directly; queued ones go through wrapInBackground. The
        // trailing block runs after this event is handled and drains the queue one event at a
        // time.
        val queuedSend = QueuedSendCallback(if (immediate) Runnable { sender.sendEvent(event, sendCallbacks) } else {wrapInBackground({
            sender.sendEvent(event,sendCallbacks)
        }) }, ioExecutor) {
            // Take the next queued event, if any. The flag is cleared with the same look at the
            // queue, so an event queued meanwhile is never left behind.
            val nextEvent = synchronized(eventQueue) { eventQueue.poll().also { sending.set(false) } }
            // Each polled event is sent with immediate = false, so the chain continues until
            // poll() returns null.
            if (nextEvent != null) {
               Logger.debug("[QueuingEventSender] The event ${nextEvent.eventType.id} will now be sent")
                // Send the next one in the background
                sendEvent( nextEvent, false)
            }
        }
        // Added before start(), so a reply that comes during sending still finds this callback.
        sendCallbacks.callbacks.add(queuedSend)
        // Register the callback with the handler, then start sending
        queuedSend.start()
    }

}
