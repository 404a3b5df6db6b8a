/*
 * Gson fills this from the planner's JSON by the serialized names. A key missing from the reply
 * leaves its field null, and legs keeps the order of the JSON array.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * One journey of a planner result (the "itineraries" of the path response): times in epoch
 * milliseconds, duration in seconds.
 */
class Itinerary {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("startTime")
    var startTime: Long? = null

    @SerializedName("endTime")
    var endTime: Long? = null

    @SerializedName("duration")
    var duration: Int? = null

    @SerializedName("legs")
    var legs: ArrayList<ItineraryLeg>? = null

    @SerializedName("crowding")
    var crowding: Crowding? = null
}
