/*
 * A single-method callback that maps a value to an optional result.
 */
package mediation.adapters

/** Hears that a request really started. */
fun interface RequestStartedCallback<T, R> {
    fun apply(value: T): R?
}
