/*
 * Describes one test-suite placement and also keeps its numeric id as a string.
 */
package mediation.adapters

import com.fyber.fairbid.internal.Constants

data class TestSuitePlacement(
  val name: String,
  val id: Int,
  val adType: Constants.AdType,
  val adUnits: List<AdUnit>,
  val isMrec: Boolean
) {
  val idString: String = id.toString()
}
