/*
 * Gson fills these fields from the server's JSON; any key that is absent leaves its field null, so
 * readers need their own fallbacks.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Tracking settings the server sends back: geofence radii in meters and location update rates
 * (updates per second).
 */
class TrackerOptions {
    @SerializedName("small_radius")
    val smallRadius: Double? = null

    @SerializedName("big_radius")
    val bigRadius: Double? = null

    @SerializedName("fast_interval")
    val fastInterval: Double? = null

    @SerializedName("min_interval")
    val minInterval: Double? = null

    @SerializedName("slow_interval")
    val slowInterval: Double? = null
}
