/*
 * Gson fills this class; when the keys are missing, id stays 0 and name stays null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * A kind of transport (bus, tram, ...) as listed by RouteTypesRequest; its id selects the routes
 * that RoutesRequest loads.
 */
class RouteType {

    @SerializedName("id")
    var id: Long = 0

    @SerializedName("name")
    var name: String? = null
}
