/*
 * Gson model of a trip with an id, headsign and route. shortName and direction are private, with
 * no accessors here.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class Trip {

    @SerializedName("id")
    val tripId: Int = 0

    @SerializedName("headsign")
    val headsign: String? = null

    @SerializedName("short_name")
    private val shortName: String? = null

    @SerializedName("direction")
    private val direction: String? = null

    @SerializedName("route")
    val route: Route? = null

}
