/*
 * Holds one place search hit decoded by Gson, which maps the snake_case JSON keys onto these
 * properties by reflection. Any key absent from the JSON leaves its property null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class PlaceSearchResult {
    @SerializedName("id")
    val id: String? = null

    @SerializedName("primary_text")
    val primaryText: String? = null

    @SerializedName("secondary_text")
    val secondaryText: String? = null

    @SerializedName("place_type")
    val placeType: String? = null

    @SerializedName("num_hits")
    val numHits: Int? = null

    @SerializedName("provider")
    val provider: Int? = null

    @SerializedName("geometry")
    val geometry: PlaceGeometry? = null

    companion object
}
