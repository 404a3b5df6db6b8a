package unnamed

/**
 * One location fix kept for sending to a travel record: where and when it was taken, its optional
 * readings, the distance travelled since the previous fix and the user activity it belongs to.
 */
class LocationSample(
    val timestamp: Long,
    val latitude: Double,
    val longitude: Double,
    val precision: Float? = null,
    val direction: Float? = null,
    val altitude: Double? = null,
    val speed: Float? = null,
    val travelDistance: Double = 0.0,
    val userActivity: String = "",
    val isInVehicle: Boolean = false
)
