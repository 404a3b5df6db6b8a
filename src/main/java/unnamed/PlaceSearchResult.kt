package unnamed

import com.google.gson.annotations.SerializedName as GsonKeys

/**
 * Every field defaults to null, so a key missing from the JSON leaves its field null.
 */
class PlaceSearchResult {
    @GsonKeys("id")
    val id: String? = null

    @GsonKeys("primary_text")
    val primaryText: String? = null

    @GsonKeys("secondary_text")
    val secondaryText: String? = null

    @GsonKeys("place_type")
    val placeType: String? = null

    @GsonKeys("num_hits")
    val numHits: Int? = null

    @GsonKeys("provider")
    val provider: Int? = null

    @GsonKeys("geometry")
    val geometry: PlaceGeometry? = null

    companion object
}
