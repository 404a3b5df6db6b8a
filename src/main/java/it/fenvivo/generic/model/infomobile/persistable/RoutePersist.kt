/*
 * Stores a route as an ObjectBox entity that Gson can also map by the serialized names. The Route
 * constructor copies the route's fields, keeps only its first headsign and links its agency
 * through a to-one relation.
 */
package it.fenvivo.generic.model.infomobile.persistable

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.relation.ToOne
import it.fenvivo.generic.model.infomobile.Agency
import unnamed.Route
import com.google.gson.annotations.SerializedName

@Entity
class RoutePersist {

    @SerializedName("id")
    var id: Long = 0

    constructor()

    @SerializedName("agency")
    @JvmField
    var agency: ToOne<Agency> = ToOne(this, RoutePersistEntityInfo.agencyRelation)

    @SerializedName("route_id")
    var routeId: String? = ""

    @SerializedName("headsign")
    var headsign: String? = ""

    @SerializedName("color")
    var color: String? = null

    @SerializedName("long_name")
    var longName: String? = null

    @SerializedName("short_name")
    var shortName: String? = null

    @JvmField
    @Transient
    var __boxStore: BoxStore? = null

    /**
     * A null routeId becomes an empty string. The route's headsign list must exist and have at
     * least one entry, or the first-headsign lookup throws.
     */
    constructor(route: Route) {
        this.routeId = route.routeId ?: ""
        this.color = route.color
        this.longName = route.longName
        this.shortName = route.shortName

        this.headsign = route.getHeadsigns()!![0]

        this.agency.setTarget(route.agency)
    }
}
