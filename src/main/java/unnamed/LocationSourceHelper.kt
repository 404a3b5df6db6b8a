/*
 * Adapts a LocationAware owner to the Maps LocationSource interface. The fragment and activity
 * entry points build the same adapter.
 */
package unnamed

import com.google.android.gms.maps.LocationSource

object LocationSourceHelper {

    /** A LocationSource for a map in the fragment, fed by the fragment's locations. */
    @JvmStatic
    fun locationSource(fragment: LocationAware): LocationSource = forwardTo(fragment)

    /** A LocationSource for a map in the activity, fed by the activity's locations. */
    @JvmStatic
    fun create(activity: LocationAware): LocationSource = forwardTo(activity)

    /**
     * The map's activate and deactivate go to the owner; each location the owner then passes on
     * reaches the map's listener.
     */
    private fun forwardTo(owner: LocationAware): LocationSource = object : LocationSource {
        override fun activate(listener: LocationSource.OnLocationChangedListener) {
            // Each activation wraps the map's current listener in a new lambda that forwards every
            // location unchanged.
            owner.activate { location -> listener.onLocationChanged(location) }
        }

        override fun deactivate() {
            owner.deactivate()
        }
    }
}
