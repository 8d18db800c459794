/*
 * Wraps an AmazonRewardedAdapter through AdapterWrapperBase and adds no members.
 */
package mediation.adapters

class ApsRewardedAdWrapper(
    rewardedAdapter: AmazonRewardedAdapter
) : AdapterWrapperBase<AmazonRewardedAdapter>(rewardedAdapter)
