package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Each field maps to the JSON key named in its SerializedName annotation. The initial values remain if
 * nothing sets them.
 */
class SimpleStopTime {

    @SerializedName("trip__pk")
    private var tripPk: Int = 0

    @SerializedName("sched")
    private var scheduled: String = ""

    @SerializedName("trip__headsign")
    private var headsign: String = ""

    @SerializedName("rt")
    private var realtime: String = ""

    @SerializedName("arrival_time")
    private var arrivalTime: String = ""

    @SerializedName("trip__route_id")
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
