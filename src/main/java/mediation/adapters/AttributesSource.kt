/*
 * Implementations supply a map of non-null values for a backend request.
 */
package mediation.adapters

/** Attributes that a request to the backend carries. */
interface AttributesSource {
    fun getAttributes(): Map<String, Any>
}
