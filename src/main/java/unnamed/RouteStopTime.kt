/*
 * Holds one stop of a route, filled in by Gson from the JSON keys named in the SerializedName
 * annotations. Any field missing from the JSON stays null. The accessibility code is mapped to a
 * drawable for display.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import biz.zetesis.busfinderdroid.R

class RouteStopTime {

    /**
     * Maps accessibility 1 to the accessible-with-helper icon and 2 to the accessible icon; null
     * or any other value gives no icon.
     */
    val accessibilityIcon : Int? get() {
        return when(accessibility){
            1 -> R.drawable.ic_accessible_with_helper_stoptime_18x
            2 -> R.drawable.ic_accessible_stoptime_18x
            else -> null
        }
    }

    /**
     * The fields are vals initialised to null, and Gson sets them by reflection, bypassing those
     * initialisers.
     */
    @SerializedName("name")
    val name: String? = null
    @SerializedName("departure")
    private val departure: Long? = null
    @SerializedName("stopId")
    val stopId: String? = null
    @SerializedName("orig")
    private val origin: String? = null
    @SerializedName("lon")
    val longitude: Double? = null
    @SerializedName("lat")
    val latitude: Double? = null
    @SerializedName("vertexType")
    private val vertexType: String? = null
    @SerializedName("stopCode")
    val stopCode: String? = null
    @SerializedName("arrival")
    private val arrival: Long? = null
    @SerializedName("stopSequence")
    private val stopSequence: Int? = null
    @SerializedName("stopIndex")
    private val stopIndex: Int? = null
    @SerializedName("accessibility")
    val accessibility: Int? = null

}
