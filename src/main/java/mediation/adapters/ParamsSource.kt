/*
 * Anything that supplies the parameter map a network request carries.
 */
package mediation.adapters

/** Parameters that a network's request carries. */
interface ParamsSource {
    val networkParams: Map<String, Any>
}
