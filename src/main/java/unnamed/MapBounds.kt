package unnamed

import com.google.gson.annotations.SerializedName as JsonKey
import org.xms.g.maps.model.LatLngBounds

class MapBounds {
    @JsonKey("northeast")
    private val northeast: LocationPoint? = null

    @JsonKey("southwest")
    private val southwest: LocationPoint? = null

    /**
     * Returns null unless both corners are present. LatLngBounds takes southwest first, then
     * northeast.
     */
    fun toLatLngBounds(): LatLngBounds? {
        val northLatLon = northeast?.toLatLng()
        val southLatLon = southwest?.toLatLng()

        return if (northLatLon != null && southLatLon != null) {
             LatLngBounds(southLatLon, northLatLon)
        } else {
            null
        }
    }
}
