/*
 * Gson fills a leg from the planner JSON, and the getters derive what the screens use. isWalk is
 * the inverse of transitLeg and isTripStart the inverse of interlineWithPreviousLeg. startStop and
 * endStop are the from and to places.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import biz.zetesis.busfinderdroid.R

/**
 * One leg of an itinerary: a walk or a ride on a line. Times in epoch milliseconds, duration in
 * seconds.
 */
class ItineraryLeg {
    @SerializedName("mode")
    var mode: String? = null

    /**
     * Defaults to false, so a leg whose JSON has no transitLeg counts as a walk.
     */
    @SerializedName("transitLeg")
    var isTransit: Boolean = false

    /**
     * True unless the server marks the leg as the same vehicle continuing from the previous one.
     */
    @SerializedName("interlineWithPreviousLeg")
    private var interlined: Boolean = false

    @SerializedName("startTime")
    var startTime: Long? = null

    @SerializedName("endTime")
    var endTime: Long? = null

    @SerializedName("duration")
    var durationSeconds: Int? = null

    @SerializedName("from")
    var from: RouteStopTime? = null

    @SerializedName("to")
    var to: RouteStopTime? = null

    @SerializedName("route")
    var route: String? = null

    @SerializedName("routeShortName")
    var routeShortName: String? = null

    @SerializedName("routeLongName")
    var routeLongName: String? = null

    @SerializedName("routeColor")
    var routeColor: String? = null

    @SerializedName("agencyId")
    var agencyId: String? = null

    @SerializedName("agencyName")
    var agencyName: String? = null

    @SerializedName("headsign")
    var headsign: String? = null

    @SerializedName("steps")
    var steps: List<NavigationInstruction>? = null

    @SerializedName("crowding")
    var crowding: Crowding? = null

    val isWalk: Boolean
        get() = !isTransit

    val isTripStart: Boolean
        get() = !interlined

    val startStop: RouteStopTime?
        get() = from

    val endStop: RouteStopTime?
        get() = to

    /**
     * Whole minutes, at least 1, rounding up only when more than 30 seconds remain.
     */
    val durationMinutes: Int
        get() {
            val seconds = durationSeconds ?: 0
            // Anything under a minute, including a missing duration, shows as 1 minute.
            if (seconds < 60) return 1
            // For example, 90 s leaves 30, which is not over 30, so it gives 1; 150 s gives 2; 151
            // s leaves 31 and gives 3.
            return if (seconds % 60 > 30) seconds / 60 + 1 else seconds / 60
        }

    companion object {
        /**
         * Icon of the vehicle for a leg mode; unknown modes show the bus.
         */
        fun modeIcon(mode: String?): Int {
            // RAIL and SUBWAY share the train icon. A null or unrecognised mode, such as BUS,
            // falls to the bus icon.
            return when (mode) {
                "WALK" -> R.drawable.ic_walking_black_24px
                "TRAM" -> R.drawable.ic_directions_tram_black_24px
                "RAIL", "SUBWAY" -> R.drawable.ic_train_black_24px
                else -> R.drawable.ic_bus_black_24px
            }
        }
    }
}
