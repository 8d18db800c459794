/*
 * Capped once the counted impressions reach count: with count 3, three impressions cap and two do
 * not.
 */
package mediation.adapters

/** At most [count] impressions in [periodSeconds]. */
class CappingRule(val count: Int, val periodSeconds: Long) {
    fun isCapped(adUnitId: Int, impressions: ImpressionDatabase): Boolean =
        impressions.countForAdUnit(adUnitId, periodSeconds) >= count
}
