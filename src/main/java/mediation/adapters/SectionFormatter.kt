/*
 * Renders one titled section of instances through WaterfallFormatter.
 */
package mediation.adapters

import com.fyber.fairbid.mediation.display.NetworkModel

/** Lays out a titled list of network instances for the request logs. */
object SectionFormatter {
    /**
     * Each model becomes one child line, and null or empty models give a single None line, e.g.
     * Net - instance id: 7 - pricing value: 1.5.
     */
    fun format(title: String, models: List<NetworkModel>?, programmatic: Boolean): String =
        WaterfallFormatter.Section(
            title,
            models.orEmpty().map {
                WaterfallFormatter.Section("${it.name} - instance id: ${it.instanceId}" +
                    if (programmatic) " (programmatic)" else " - pricing value: ${it.pricingValue}", emptyList())
            }.ifEmpty { listOf(WaterfallFormatter.Section("None", emptyList())) }
        ).render()
}
