/*
 * Models the reply for a single user activity: Gson fills data from the data object, which exposes
 * only its id. travelId has no SerializedName, so Gson maps it under its own field name, and its
 * public setter lets callers assign it after parsing.
 */
package it.fenvivo.generic.rest.response.fut

import it.fenvivo.generic.rest.response.base.Response
import com.google.gson.annotations.SerializedName

class UserActivityResponse : Response() {

    @SerializedName("data")
    val data: Activity2? = null

    var travelId: String? = null

    class Activity2 {
        @SerializedName("id")
        val id: String? = null

        /**
         * transit_trip and end are typed Any, so Gson keeps whatever shape arrives there: a map,
         * list, string, number or null.
         */
        @SerializedName("transit_trip")
        private val transitTrip: Any? = null

        @SerializedName("created")
        private val created: String? = null

        @SerializedName("modified")
        private val modified: String? = null

        @SerializedName("start")
        private val start: String? = null

        @SerializedName("end")
        private val end: Any? = null

        @SerializedName("is_over")
        private val isOver: Boolean? = null

        @SerializedName("travel_mode")
        private val travelMode: String? = null

        @SerializedName("travel_distance")
        private val travelDistance: Double? = null

        @SerializedName("travel_time")
        private val travelTime: Int? = null

        /**
         * co2, kcal and avg_speed are read as strings, unlike travel_distance and travel_time,
         * which are numbers.
         */
        @SerializedName("co2")
        private val co2: String? = null

        @SerializedName("kcal")
        private val kcal: String? = null

        @SerializedName("avg_speed")
        private val avgSpeed: String? = null

        @SerializedName("activity_sequence")
        private val activitySequence: Int? = null

        @SerializedName("travel_record")
        private val travelRecord: String? = null
    }
}
