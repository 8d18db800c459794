/*
 * HttpClient calls parse only for 2xx bodies and then onSuccess; every other outcome goes to
 * onError.
 */
package com.fyber.fairbid.http.responses

/** Turns an HTTP response into a result and hears the outcome of the request. */
interface ResponseHandler<T> {
    fun parse(body: String): T
    fun onSuccess(statusCode: Int, result: T)
    fun onError(statusCode: Int, message: String?)
}
