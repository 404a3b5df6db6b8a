/*
 * Holds one stop time in a trip as read from JSON by Gson, which fills the private vals by
 * reflection using the SerializedName keys. Getters expose only some fields, and two helpers read
 * the realtime ones.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.model.infomobile.Stop

class StopTime {
    @SerializedName("id")
    private val id = 0

    @SerializedName("stop")
    private val stop: Stop? = null

    @SerializedName("arrival_time")
    private val arrivalTime: String? = null

    @SerializedName("departure_time")
    private val departureTime: String? = null

    @SerializedName("stop_sequence")
    private val stopSequence = 0

    @SerializedName("stop_headsign")
    private val stopHeadsign: String? = null

    @SerializedName("trip")
    private val trip: Trip? = null

    /**
     * Typed as Any?, so Gson accepts any JSON value here.
     */
    @SerializedName("pickup_type")
    private val pickupType: Any? = null

    @SerializedName("drop_off_type")
    private val dropOffType: Any? = null

    @SerializedName("realtime_arrival")
    private val realtimeArrival: String? = null

    @SerializedName("realtime_precision")
    private val realtimePrecision: String? = null

    @SerializedName("advice")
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

    fun hasRealtimeArrival(): Boolean {
        // Returns false for both a missing and an empty realtime arrival.
        return !realtimeArrival.isNullOrEmpty()
    }

    fun isRealtimePrecise(): Boolean {
        // Any value other than exactly "COARSE" counts as precise, including null when the field
        // is absent.
        return realtimePrecision != "COARSE"
    }

    companion object {
    }
}
