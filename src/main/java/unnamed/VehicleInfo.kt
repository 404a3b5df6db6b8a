/*
 * Holds a vehicle position that Gson fills from lat, lng and update-time fields. Every field is
 * nullable and has a default.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class VehicleInfo constructor(

    @SerializedName("lng")
    val lng: Double? = 0.0,

    @SerializedName("last_update_time")
    val lastUpdateTime: String? = "",

    @SerializedName("lat")
    val lat: Double? = 0.0,

    @SerializedName("seconds_from_last_update")
    val secondsFromLastUpdate: Int? = 0

) {
    /**
     * Prints under the name CurrentPosition, not VehicleInfo.
     */
    override fun toString(): String {
        return "CurrentPosition(lng=$lng, lastUpdateTime=$lastUpdateTime, lat=$lat, secondsFromLastUpdate=$secondsFromLastUpdate)"
    }
}
