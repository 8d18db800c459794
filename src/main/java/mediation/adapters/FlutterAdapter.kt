/*
 * Gives every implementer a single shared member, the Placement it acts for.
 */
package mediation.adapters

import com.fyber.fairbid.sdk.placements.Placement

/** Something that works for a placement, whose log lines name it. */
interface FlutterAdapter {
    val placement: Placement
}
