package unnamed

import com.google.gson.annotations.SerializedName as p42
import org.xms.g.maps.model.LatLng

/**
 * Coordinates as read from JSON; either may be missing.
 */
class LocationPoint {

    /**
     * Returns null unless both lat and lng are present.
     */
    fun toLatLng(): LatLng? {
        return if (lat != null && lng != null) {
            LatLng(lat!!, lng!!)
        } else {
            null
        }
    }

    @p42("lat")
    private var lat: Double? = null

    @p42("lng")
    private var lng: Double? = null
}
