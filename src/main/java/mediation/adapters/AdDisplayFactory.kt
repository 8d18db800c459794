package mediation.adapters

import com.fyber.fairbid.common.lifecycle.AdDisplay

/**
 * Fails fast with a labelled exception instead of handing out a null display.
 */
object AdDisplayFactory {
  // label names the expression in the message thrown when the builder returns null
  @JvmStatic
  fun createDisplay(label: String): AdDisplay =
    AdDisplay.newBuilder().build() ?: throw NullPointerException("$label must not be null")
}
