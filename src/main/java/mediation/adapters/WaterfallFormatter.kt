/*
 * Each format function returns a Section tree, and render() turns the tree into text, indenting
 * every level by four spaces after the margin.
 */
package mediation.adapters

import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest

/** Lays out the request logs: titled sections of indented lines, each behind a `|` margin. */
object WaterfallFormatter {
    class Section(val title: String, val children: List<Section>) {
        fun render(): String = render(0)

        /**
         * Depth-first, so a node's line comes before its children's; Section("A", [Section("b",
         * [])]) renders as "|A" and "|    b" joined by a newline.
         */
        private fun render(depth: Int): String =
            (listOf("|" + "    ".repeat(depth) + title) + children.map { it.render(depth + 1) }).joinToString("\n")
    }

    fun formatNetwork(result: NetworkResult): Section = Section(
        "Network name: ${result.networkModel.name}",
        listOf(
            Section("instance id: ${result.networkModel.instanceId}", emptyList()),
            Section("cpm: ${result.cpm}", emptyList()),
            Section("fetch result: ${result.fetchResult}", emptyList())
        )
    )

    fun formatMediationRequest(request: MediationRequest): Section = Section(
        "Mediation request",
        listOf(
            Section("request id: ${request.requestId}", emptyList()),
            Section("ad type: ${request.adType}", emptyList()),
            Section("test suite request: ${request.isTestSuiteRequest}", emptyList())
        )
    )

    /**
     * The bracket holds endedAt - startedAt, formatted with the same TimeFormatter as the two
     * times.
     */
    fun formatTimes(title: String, startedAt: Long, endedAt: Long): Section = Section(
        title,
        listOf(Section("from ${TimeFormatter.format(startedAt)} to ${TimeFormatter.format(endedAt)} " +
            "(${TimeFormatter.format(endedAt - startedAt)})", emptyList()))
    )

    /**
     * Key "waterfall" and body "x" give "===== waterfall =====", "x" and "=====" on three lines.
     */
    fun formatHeader(key: String, body: String): String = "===== $key =====\n$body\n====="
}
