/*
 * Gson model of a route. Gson fills each field from the JSON key named in its SerializedName; the
 * declared default stays when the key is absent.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class Route2 {

    @SerializedName("agency")
    val agency: Agency2? = null

    @SerializedName("id")
    val id: Int? = 0

    @SerializedName("route_id")
    private val routeId: String? = ""

    @SerializedName("short_name")
    private val shortName: String = ""

    @SerializedName("long_name")
    val longName: String = ""

    @SerializedName("desc")
    private val description: String = ""

}
