/*
 * Lets a screen act as a map's location source: the map activates it with a listener, and the
 * screen pushes locations to that listener until it is deactivated.
 */
package unnamed

import android.location.Location
import com.google.android.gms.maps.LocationSource

/** A screen that hears the device location and can hand it to a map as its LocationSource. */
interface LocationAware {

    /**
     * A fun interface, so a lambda can stand in for the listener.
     */
    fun interface OnLocationChangedListener {
        fun onLocationChanged(location: Location)
    }

    /** From now on, each location the owner hears goes to the listener. */
    fun activate(onLocationChangedListener: OnLocationChangedListener)

    /** Stops passing locations on. */
    fun deactivate()

    fun getLocationSource(): LocationSource
}
