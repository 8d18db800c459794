/*
 * A fun interface, so a lambda or any config section can serve.
 */
package mediation.adapters

/** Gives the value that a config section falls back to for a key that it lacks. */
fun interface DefaultValueProvider {
    fun getDefaultValue(key: String): Any?
}
