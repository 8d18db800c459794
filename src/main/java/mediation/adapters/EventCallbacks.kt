/*
 * Handles one event's HTTP response, keeping the body as text and logging the outcome by event id.
 */
package mediation.adapters

import com.fyber.fairbid.http.responses.ResponseHandler
import com.fyber.fairbid.internal.Logger
import java.util.concurrent.CopyOnWriteArrayList

/** Hears the backend's answer to one event and then runs the callbacks that wait for it. */
class EventCallbacks(private val eventId: Int) : ResponseHandler<String> {
    /**
     * Copy-on-write, so adding a callback during a run does not disturb that run's iteration.
     */
    val callbacks: MutableList<QueuedSendCallback> = CopyOnWriteArrayList()

    override fun parse(body: String): String = body

    override fun onSuccess(statusCode: Int, result: String) {
        Logger.debug("[EventSender] The event $eventId was sent ($statusCode)")
        callbacks.forEach { it.onHandled() }
    }

    /**
     * An error also runs every callback, so the callbacks fire whether or not the send succeeded.
     */
    override fun onError(statusCode: Int, message: String?) {
        Logger.debug("[EventSender] The event $eventId could not be sent ($statusCode): $message")
        callbacks.forEach { it.onHandled() }
    }
}
