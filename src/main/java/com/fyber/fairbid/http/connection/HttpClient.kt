/*
 * Builder collects the URL, optional JSON body, headers and response handler. HttpConnection then
 * runs the request on the calling thread in run, or on an executor through trigger. Each run gives
 * the handler at most one of onSuccess or onError. Without a handler the request is still sent.
 */
package com.fyber.fairbid.http.connection

import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.http.responses.ResponseHandler
import com.fyber.fairbid.internal.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executor

/** Builds and runs the SDK's HTTP requests: a GET, or a POST where a body is given. */
object HttpClient {
    @JvmStatic
    fun createHttpConnectionBuilder(url: String) = Builder(url)

    class Builder(private val url: String) {
        private var bodyProvider: JsonPostBodyProvider? = null
        private var headers: Map<String, String> = emptyMap()
        private var responseHandler: ResponseHandler<*>? = null

        fun withPostBodyProvider(provider: JsonPostBodyProvider) = apply { bodyProvider = provider }
        fun withHeaders(headers: Map<String, String>) = apply { this.headers = headers }
        fun <T> withResponseHandler(handler: ResponseHandler<T>) = apply { responseHandler = handler }
        fun build() = HttpConnection(url, bodyProvider, headers, responseHandler)
    }

    class HttpConnection(
        private val url: String,
        private val bodyProvider: JsonPostBodyProvider?,
        private val headers: Map<String, String>,
        private val responseHandler: ResponseHandler<*>?
    ) : Runnable {
        /** Runs the request on the executor. */
        fun trigger(executor: Executor) = executor.execute(this)

        override fun run() {
            @Suppress("UNCHECKED_CAST")
            val handler = responseHandler as ResponseHandler<Any?>?
            val code: Int
            val body: String
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                // Connecting and each read wait up to 10 seconds. Running out throws an
                // IOException subclass, which ends in the catch below.
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                // Only a body turns the request into a POST; without one, HttpURLConnection's
                // default GET is sent.
                bodyProvider?.let {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", it.contentType)
                    connection.outputStream.use { out -> out.write(it.getBytes()) }
                }
                code = connection.responseCode
                // From status 400 up, the response text is in errorStream, which can be null; the
                // body then reads as empty.
                val stream = if (code < 400) connection.inputStream else connection.errorStream
                body = stream?.bufferedReader()?.use { it.readText() } ?: ""
                connection.disconnect()
            } catch (e: IOException) {
                Logger.debug("HttpClient - request to $url failed: ${e.message}")
                // Status 0 stands for no HTTP response at all; the exception's message, possibly
                // null, is passed on as the message.
                handler?.onError(0, e.message)
                return
            }
            // Any status outside 200..299, such as an unfollowed 302 or a 404, reaches onError
            // along with the response text.
            if (code !in 200..299) {
                handler?.onError(code, body)
                return
            }
            val result = try {
                // A parse failure reaches onError with the real status, for example 200 paired
                // with a body the handler can't read.
                handler?.parse(body)
            } catch (e: Exception) {
                handler?.onError(code, "Unreadable response: ${e.message}")
                return
            }
            handler?.onSuccess(code, result)
        }
    }
}
