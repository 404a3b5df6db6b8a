package unnamed

import com.google.gson.annotations.SerializedName as p42

/**
 * Setters are private, so other classes can only read these values.
 */
class PlaceGeometry {
    @p42("viewport")
    var viewport: MapBounds? = null
        private set
    @p42("location")
    var location: LocationPoint? = null
        private set
}
