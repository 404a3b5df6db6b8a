/*
 * Travel query that pairs departure and destination search results with a travel time, written
 * under its Gson key names.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.model.planner.SearchResult

class TravelQuery(@SerializedName("departure") val start: SearchResult, @SerializedName("destination") val end: SearchResult, @SerializedName("travel_time") private val time: Long)
