/*
 * Keeps each app's gate keepers in concurrent maps keyed by name. Setting replaces the app's whole
 * map, and reading returns a copied list, or null if the app was never set.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

class GateKeeperRegistry {
    private val gateKeepersByApp = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    fun getGateKeepers(appId: String): List<GateKeeper>? {
        val gateKeepers = gateKeepersByApp[appId]
        return if (gateKeepers != null) ArrayList(gateKeepers.values) else null
    }

    fun setGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        val gateKeeperMap = ConcurrentHashMap<String, GateKeeper>()
        for (gateKeeper in gateKeeperList) {
            // If two entries share a name, the later one in the list wins.
            gateKeeperMap[gateKeeper.name] = gateKeeper
        }
        gateKeepersByApp[appId] = gateKeeperMap
    }
}
