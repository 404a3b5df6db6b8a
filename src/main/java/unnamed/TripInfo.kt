/*
 * Gson-mapped trip record whose times and total cost arrive as strings; all five properties are
 * nullable with null defaults, and trip_id is private.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class TripInfo(
    @SerializedName("arrival_time") val arrivalTime: String? = null,
    @SerializedName("id") val id: Long? = null,
    @SerializedName("departure_time") val departureTime: String? = null,
    @SerializedName("total_cost") val totalCost: String? = null,
    @SerializedName("trip_id") private val tripId: String? = null
)
