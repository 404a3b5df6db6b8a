/*
 * Describes a transit stop as an entity read from JSON. It holds numeric codes for accessibility
 * and vehicle type and turns them into drawables and labels through the constants in the
 * companion. Two stops count as equal when their stopId values match.
 */
package it.fenvivo.generic.model.infomobile

import android.content.Context

import biz.zetesis.busfinderdroid.R

import io.objectbox.annotation.Entity

import unnamed.Route
import com.google.gson.annotations.SerializedName

@Entity
@Suppress("unused")
class Stop {
    @SerializedName("stop_id")
    var stopId: String? = null

    @SerializedName("id")
    var id: Long = 0

    @SerializedName("name")
    var name: String? = null

    @SerializedName("desc")
    var desc: String? = null

    @SerializedName("lon")
    var lon: Double? = null

    @SerializedName("lat")
    var lat: Double? = null

    @SerializedName("code")
    var code: String? = null

    @SerializedName("point")
    var point: String? = null

    @SerializedName("rt_stop_code")
    var rtStopCode: String? = null

    @SerializedName("display_name")
    var displayName: String? = null

    @SerializedName("extra_data")
    private var extraData: ExtraData? = null

    @SerializedName("accessibility")
    var accessibility: Int? = null

    @SerializedName("distance")
    var distance: Double? = 0.0

    /**
     * The default 0 equals VEHICLE_TYPE_TRAM, so when the object is built through the no-arg
     * constructor and the JSON omits vehicle_type, getVehicleIcon returns the tram drawable.
     */
    @SerializedName("vehicle_type")
    var vehicleType: Int? = 0

    @SerializedName("is_favourite")
    var isFavourite: Boolean = false

    @SerializedName("favoutite_state_saved")
    var favouriteStateSaved: Boolean = true

    @SerializedName("incoming_routes")
    var incomingRoutes: ArrayList<Route>? = null

    /**
     * Only codes 1 and 2 have an icon; code 0, null and any other value give null.
     */
    val accessibilityIcon: Int?
        get() = when (accessibility) {
            ACCESSIBILITY_WITH_HELPER -> R.drawable.ic_accessible_with_helper_stoptime_18x
            ACCESSIBILITY_ACCESSIBLE -> R.drawable.ic_accessible_stoptime_18x
            else -> null
        }

    /**
     * Unlike accessibilityIcon, code 0 gets a label here; null and unknown codes give an empty
     * string.
     */
    fun getAccessibilityLabel(ctx: Context): String {
        return when (accessibility) {
            ACCESSIBILITY_NOT_ACCESSIBLE -> {
                ctx.getString(R.string.not_accessible)
            }
            ACCESSIBILITY_WITH_HELPER -> {
                ctx.getString(R.string.accessible_with_helper)
            }
            ACCESSIBILITY_ACCESSIBLE -> {
                ctx.getString(R.string.accessible_without_helper)
            }
            else -> {
                ""
            }
        }
    }

    class ExtraData {
        @SerializedName("accessibility")
        private var accessibility: Int? = null
    }

    /**
     * Only stopId is compared, so two stops whose stopId is null are equal.
     */
    override fun equals(other: Any?): Boolean {
        if(other is Stop) {
            return other.stopId == stopId
        }

        return false
    }

    /**
     * Every stop returns the same hash, which equal stops (same stopId) therefore always share.
     */
    override fun hashCode(): Int {
        return 2
    }


    companion object {
        const val ACCESSIBILITY_NOT_ACCESSIBLE = 0
        const val ACCESSIBILITY_WITH_HELPER = 1
        const val ACCESSIBILITY_ACCESSIBLE = 2
        const val VEHICLE_TYPE_TRAM = 0
        const val VEHICLE_TYPE_SUBWAY = 1
        const val VEHICLE_TYPE_RAIL = 2
        const val VEHICLE_TYPE_BUS = 3
        const val VEHICLE_TYPE_FERRY = 4
        const val VEHICLE_TYPE_CABLE_CAR = 5
        const val VEHICLE_TYPE_GONDOLA = 6
        const val VEHICLE_TYPE_FUNICULAR = 7

        /**
         * Several types share a drawable: cable car (5) uses the tram one, gondola (6) uses the
         * ferry one and funicular (7) uses the cable-car one. Bus (3), null and any unknown code
         * fall to the bus drawable.
         */
        fun getVehicleIcon(vehicleType: Int?): Int {
            return when {
                vehicleType == VEHICLE_TYPE_TRAM || vehicleType == VEHICLE_TYPE_CABLE_CAR -> R.drawable.round_rect_third_tram_white_36dp
                vehicleType == VEHICLE_TYPE_SUBWAY -> R.drawable.round_rect_third_subway_white_36dp
                vehicleType == VEHICLE_TYPE_FUNICULAR -> R.drawable.round_rect_third_cable_car_white_36dp
                vehicleType == VEHICLE_TYPE_RAIL -> R.drawable.ic_train_station_round_36dp
                vehicleType == VEHICLE_TYPE_FERRY || vehicleType == VEHICLE_TYPE_GONDOLA -> R.drawable.round_rect_third_ferry_white_36dp
                else -> R.drawable.round_rect_third_bus_white_36dp
            }
        }
    }
}
