package unnamed

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Each field maps to the JSON key named in its JsonName annotation. The initial values remain if
 * nothing sets them.
 */
class SimpleStopTime {

    @JsonName("trip__pk")
    private var tripPk: Int = 0

    @JsonName("sched")
    private var scheduled: String = ""

    @JsonName("trip__headsign")
    private var headsign: String = ""

    @JsonName("rt")
    private var realtime: String = ""

    @JsonName("arrival_time")
    private var arrivalTime: String = ""

    @JsonName("trip__route_id")
    private var routeId: Long? = 0

    fun getRealtime(): String {
        return this.realtime
    }

    fun getScheduled(): String {
        return this.scheduled
    }

    fun getHeadsign(): String {
        return this.headsign
    }

    fun getTripPk(): Int {
        return this.tripPk
    }

    fun getArrivalTime(): String {
        return this.arrivalTime
    }

    fun getRouteId(): Long? {
        return this.routeId
    }
}
