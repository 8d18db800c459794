package mediation.adapters

object AdUnitIdPairMapper : (AdUnit) -> List<String?> {
  /**
   * Order matters: index 0 is adUnitId, index 1 is networkName.
   */
  override fun invoke(adUnit: AdUnit) = adUnit.run { listOf(adUnitId, networkName) }
}
