/*
 * Describes a route that Gson fills from the JSON keys named in the annotations; outside the class
 * its properties are read-only. Equality depends only on routeId. The nested ExtraData supplies
 * routeMessage. The companion maps a numeric route type to an icon drawable.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.model.infomobile.Agency

class Route() {
    @SerializedName("agency__name")
    var agencyName: String? = null
        private set

    @SerializedName("agency")
    var agency: Agency? = null
        private set

    @SerializedName("color")
    var color: String? = null
        private set

    @SerializedName("headsigns")
    private var headsigns: ArrayList<String>? = null

    @SerializedName("id")
    var id: Long? = null
        private set

    @SerializedName("long_name")
    var longName: String? = null
        private set

    @SerializedName("extra_data")
    private val extraData: ExtraData? = null

    @SerializedName("route_id")
    var routeId: String? = null
        private set

    @SerializedName("short_name")
    var shortName: String? = null
        private set

    @SerializedName("type")
    var type: Int? = null
        private set

    /**
     * Copies routeId, color, both names, headsigns and agency. id, type, agencyName and extraData
     * stay null on the new route.
     */
    constructor(route: Route) : this() {
        routeId = route.routeId
        color = route.color
        longName = route.longName
        shortName = route.shortName
        // Throws if the source route has null headsigns. The list is copied into a new ArrayList,
        // so the two routes do not share it.
        headsigns = ArrayList(route.headsigns!!)
        // A new Agency is built from the source agency only when one is present.
        if (route.agency != null) agency = Agency(route.agency!!)
    }


    fun getHeadsigns(): ArrayList<String>? {
        return headsigns
    }

    /**
     * Null when the JSON has no extra_data or no route_message.
     */
    val routeMessage: String?
        get() = extraData?.routeMessage

    override fun equals(other: Any?): Boolean {
        return if (other is Route) {
            // Two routes with the same routeId are equal whatever their other fields hold, and two
            // routes whose routeId is null are also equal.
            other.routeId == routeId
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        // The hash is the same for every route, which stays consistent with the routeId-based
        // equals.
        return 2
    }

    class ExtraData {
        @SerializedName("route_color")
        private val routeColor: String? = null

        @SerializedName("route_order")
        private val routeOrder = 0

        @SerializedName("route_message")
        var routeMessage: String? = null
            private set
    }

    companion object {
        /**
         * For example, type 2 gives the train icon, 4 or 6 the boat icon, and null or any unlisted
         * value such as 3 gives the bus icon.
         */
        fun iconForRouteType(routeType: Int?): Int {
            return when (routeType) {
                2 -> R.drawable.ic_train_black_24px
                1 -> R.drawable.ic_directions_subway_black_24px
                4, 6 -> R.drawable.ic_directions_boat_black_24px
                0, 5 -> R.drawable.ic_directions_tram_black_24px
                7 -> R.drawable.icons8_cable_car_96
                else -> R.drawable.ic_bus_black_24px
            }
        }
    }
}
