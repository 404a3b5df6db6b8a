/*
 * A Gson-mapped place geometry whose viewport and location stay null until deserialized.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class PlaceGeometry {
    @SerializedName("viewport")
    var viewport: MapBounds? = null
        private set
    @SerializedName("location")
    var location: LocationPoint? = null
        private set
}
