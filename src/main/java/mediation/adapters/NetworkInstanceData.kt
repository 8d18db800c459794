package mediation.adapters

/** An event's instance data: the network and the instance id that the event is about. */
class NetworkInstanceData(networkName: String, instanceId: String) :
    Map<String, Any?> by mapOf("network" to networkName, "instance_id" to instanceId)
