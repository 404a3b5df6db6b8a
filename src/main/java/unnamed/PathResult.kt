/*
 * Gson holder for a reply's "itineraries" array, read-only from outside.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class PathResult {
    @SerializedName("itineraries")
    var itineraries: ArrayList<Itinerary>? = null
        private set
}
