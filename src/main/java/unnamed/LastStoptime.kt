/*
 * Gson-mapped stop-time record keyed by snake_case JSON names. Every parameter has a default, so
 * Kotlin adds a no-argument constructor: absent keys keep their defaults, but an explicit JSON
 * null still gives null.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import unnamed.LocationPoint as Position

data class LastStoptime(
    @SerializedName("display_name")
    private val displayName: String? = "",

    @SerializedName("predicted_time")
    private val predictedTime: String? = "",

    @SerializedName("stop_id")
    private val stopId: String? = "",

    @SerializedName("position")
    private val position: Position? = Position(),

    @SerializedName("stop_sequence")
    private val stopSequence: Int? = 0,

    @SerializedName("scheduled_time")
    private val scheduledTime: String? = "",

    @SerializedName("geofence_radius")
    private val geofenceRadius: Double? = 0.0
)
