/*
 * Holds a latitude and longitude pair that Gson fills from JSON, turned into a map LatLng on
 * request.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import org.xms.g.maps.model.LatLng

class LocationPoint {

    /**
     * Gives null unless both coordinates were present in the JSON.
     */
    fun toLatLng(): LatLng? {
        return if (lat != null && lng != null) {
            LatLng(lat!!, lng!!)
        } else {
            null
        }
    }

    @SerializedName("lat")
    private var lat: Double? = null

    @SerializedName("lng")
    private var lng: Double? = null
}
