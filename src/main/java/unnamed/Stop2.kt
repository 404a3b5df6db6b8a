/*
 * Gson fills the stop fields. The private timestamp is set only through setTimestamp and starts at
 * 0, so stops never stamped sort first.
 */
package unnamed

import biz.zetesis.busfinderdroid.R
import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.model.infomobile.Stop

/**
 * A stop as the planner's legs, the ticket stop search and the recent stops carry it. Two are the
 * same stop when their ids match; the newest saved sorts last.
 */
class Stop2 : Comparable<Stop2> {
    @SerializedName("stop_id")
    var stopId: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("lat")
    var latitude: Double? = null

    @SerializedName("lon")
    var longitude: Double? = null

    @SerializedName("accessibility")
    var accessibility: Int? = null

    @SerializedName("timestamp")
    private var timestamp: Long = 0

    /**
     * Only the two accessibility values known from Stop get an icon; any other value, or null,
     * gives no icon.
     */
    val accessibilityIcon: Int?
        get() = when (accessibility) {
            Stop.ACCESSIBILITY_WITH_HELPER -> R.drawable.ic_accessible_with_helper_stoptime_18x
            Stop.ACCESSIBILITY_ACCESSIBLE -> R.drawable.ic_accessible_stoptime_18x
            else -> null
        }

    fun setTimestamp(time: Long) {
        timestamp = time
    }

    /**
     * Two different stops with the same timestamp compare as 0 even though equals tells them
     * apart.
     */
    override fun compareTo(other: Stop2): Int = timestamp.compareTo(other.timestamp)

    override fun equals(other: Any?): Boolean = other is Stop2 && other.stopId == stopId

    /**
     * Consistent with equals: stops whose stopId is null are equal to each other and all hash to
     * 0.
     */
    override fun hashCode(): Int = stopId?.hashCode() ?: 0
}
