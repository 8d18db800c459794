/*
 * Maps a network model to a list of its instance id, then name.
 */
package mediation.adapters

import com.fyber.fairbid.mediation.display.NetworkModel

object AdUnitIdPairMapper : (NetworkModel) -> List<String?> {
  override fun invoke(networkModel: NetworkModel) = networkModel.run { listOf(instanceId, name) }
}
