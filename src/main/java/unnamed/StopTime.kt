package unnamed

import com.google.gson.annotations.SerializedName as p42

import it.fenvivo.generic.model.infomobile.Stop

/**
 * One stop call on a trip, filled from the JSON field named in each annotation. Every field may be
 * absent, so getters can return null.
 */
class StopTime {
    @p42("id")
    private val id = 0

    @p42("stop")
    private val stop: Stop? = null

    @p42("arrival_time")
    private val arrivalTime: String? = null

    @p42("departure_time")
    private val departureTime: String? = null

    @p42("stop_sequence")
    private val stopSequence = 0

    @p42("stop_headsign")
    private val stopHeadsign: String? = null

    @p42("trip")
    private val trip: Trip? = null

    @p42("pickup_type")
    private val pickupType: Any? = null

    @p42("drop_off_type")
    private val dropOffType: Any? = null

    @p42("realtime_arrival")
    private val realtimeArrival: String? = null

    @p42("realtime_precision")
    private val realtimePrecision: String? = null

    @p42("advice")
    private val advice: String? = null

    fun getAdvice(): String? {
        return advice
    }

    fun getArrivalTime(): String? {
        return arrivalTime
    }

    fun getRealtimeArrival(): String? {
        return realtimeArrival
    }

    fun getStop(): Stop? {
        return stop
    }

    fun getTrip(): Trip? {
        return trip
    }

    /**
     * A realtime arrival counts as present only when it is non-null and non-empty.
     */
    fun hasRealtimeArrival(): Boolean {
        return !realtimeArrival.isNullOrEmpty()
    }

    fun isRealtimePrecise(): Boolean {
        // Any precision other than "COARSE", including a missing value, is treated as precise.
        return realtimePrecision != "COARSE"
    }

    companion object {
    }
}
