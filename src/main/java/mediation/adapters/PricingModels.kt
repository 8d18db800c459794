/*
 * Lists the pricing models of network instances.
 */
package mediation.adapters

/** The pricing models of network instances: fixed, predicted and programmatic. */
enum class PricingModels {
    FIXED, PREDICTED, PROGRAMMATIC;

    /**
     * A value in range maps to itself, so 1 gives 1, while 3 or -2 give -1.
     */
    companion object {
        /** The ordinal of the model's value, or -1 for an unknown one. */
        fun ordinalOf(value: Int): Int = values().getOrNull(value)?.ordinal ?: -1
    }
}
