package mediation.adapters

/** Gives an APS price point its price, from the price table of the adapter's config. */
class PricePointDecoder(private val adapter: AmazonAdapter) {
    /** The price of the price point, or null when the table lacks it. */
    fun decode(pricePoint: String): Double? = adapter.prices[pricePoint]
}
