/*
 * Android Location with tracker flags visible across threads; updateActive marks it active only
 * while allowed is also true.
 */
package it.fenvivo.generic.model.planner.tripassistant.tracker

import android.location.Location

class TrackerLocation(provider: String) : Location(provider) {

    @Volatile
    var isEnabled = false

    @Volatile
    var isActive = false

    @Volatile
    var allowed = false

    fun updateActive(active: Boolean) {
        isActive = active && allowed
    }

}
