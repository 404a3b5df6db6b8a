/*
 * Holds map corners read by Gson. toLatLngBounds converts both corners, builds bounds
 * southwest-first, and returns null if either corner or its conversion is missing.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import org.xms.g.maps.model.LatLngBounds

class MapBounds {
    @SerializedName("northeast")
    private val northeast: LocationPoint? = null

    @SerializedName("southwest")
    private val southwest: LocationPoint? = null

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
