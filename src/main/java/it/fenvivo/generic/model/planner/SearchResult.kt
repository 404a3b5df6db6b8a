/*
 * Holds a place picked or saved in the trip planner, persisted by ObjectBox and mapped by Gson.
 * Position and viewport are kept only as coordinate strings. The LatLng and LatLngBounds accessors
 * convert them through LocationUtils on each call, and the setters leave the strings untouched
 * when given null. After reading, the position string is parsed and written back in the
 * LocationUtils format. Results sort by save time, and the factory builds either a my-position
 * marker or an unset placeholder.
 */
package it.fenvivo.generic.model.planner

import io.objectbox.annotation.Entity
import it.fenvivo.generic.utils.GsonWrapper
import org.xms.g.maps.model.LatLng
import org.xms.g.maps.model.LatLngBounds
import unnamed.LocationUtils
import com.google.gson.annotations.SerializedName

@Entity
class SearchResult : GsonWrapper.Companion.JsonHooks, Comparable<SearchResult> {

    var id: Long = 0

    @SerializedName("positionAsString")
    var positionAsString: String? = null

    @SerializedName("timeOfSave")
    var timeOfSave: Long = 0

    @SerializedName("viewport_north_east_string")
    var viewportNorthEastString: String? = null

    @SerializedName("viewport_south_west_string")
    var viewportSouthWestString: String? = null

    /**
     * True for real choices; among the shown builders only createUnset sets it false.
     */
    @SerializedName("is_not_set")
    var isSet: Boolean = true

    @SerializedName("placeId")
    var placeId: String? = null

    @SerializedName("primaryText")
    var primaryText: String? = null

    @SerializedName("secondaryText")
    var secondaryText: String? = null

    @SerializedName("is_my_position")
    var isMyPosition: Boolean = false

    @SerializedName("place_type")
    var placeType: String? = null

    // Constructors
    constructor()

    constructor(
        placeId: String?,
        primaryText: String?,
        secondaryText: String?,
        position: LatLng?,
        viewport: LatLngBounds?,
        placeType: String?
    ) {
        this.placeId = placeId
        this.primaryText = primaryText
        this.secondaryText = secondaryText
        // A null position or viewport leaves the matching strings null.
        setPosition(position)
        setViewport(viewport)
        this.placeType = placeType
        this.isSet = true
    }

    /**
     * Copies the texts, position, viewport and both flags; placeType, id and timeOfSave keep their
     * defaults.
     */
    constructor(searchResult: SearchResult) {
        this.placeId = searchResult.placeId
        this.primaryText = searchResult.primaryText
        this.secondaryText = searchResult.secondaryText
        setPosition(searchResult.getPosition())
        this.isMyPosition = searchResult.isMyPosition
        setViewport(searchResult.getViewport())
        this.isSet = searchResult.isSet
    }

    /**
     * Get LatLng from String
     */
    fun getPosition(): LatLng? {
        // Missing or empty strings give null; otherwise the result is whatever
        // LocationUtils.parseLatLng returns.
        return if (positionAsString != null && positionAsString!!.isNotEmpty()) {
            unnamed.LocationUtils.parseLatLng(positionAsString!!)
        } else null
    }

    fun setPosition(position: LatLng?) {
        if (position != null)
            positionAsString = LocationUtils.toCoordinateString(position)
    }

    fun getViewport(): LatLngBounds? {
        // Both corners must be present and both must parse; otherwise no viewport is returned.
        if (viewportNorthEastString != null && viewportNorthEastString!!.isNotEmpty() && viewportSouthWestString != null && viewportSouthWestString!!.isNotEmpty()) {
            val northeast = unnamed.LocationUtils.parseLatLng(viewportNorthEastString!!)
            val southwest = unnamed.LocationUtils.parseLatLng(viewportSouthWestString!!)
            if (southwest != null && northeast != null)
                return LatLngBounds(southwest, northeast)
        }
        return null
    }

    fun setViewport(viewport: LatLngBounds?) {
        if (viewport != null) {
            viewportNorthEastString = LocationUtils.toCoordinateString(viewport.northeast)
            viewportSouthWestString = LocationUtils.toCoordinateString(viewport.southwest)
        }
    }

    /**
     * Used to get a clean text for displaying [primaryText] + [secondaryText].
     */
    fun getDisplayText(): String {
        // Missing primary text yields the secondary text or an empty string, and missing secondary
        // text yields the primary alone. For example, primary "Main Street" and secondary "Rome"
        // give "Main Street, Rome".
        return when {
            primaryText == null || primaryText!!.isEmpty() -> {
                secondaryText ?: ""
            }
            secondaryText == null || secondaryText!!.isEmpty() -> {
                return primaryText!!
            }
            else -> {
                "$primaryText, $secondaryText"
            }
        }
    }


    val isBusStop: Boolean
        get() = placeType == TYPE_BUS_STOP

    /**
     * Orders by timeOfSave ascending, so older saves sort first.
     */
    override fun compareTo(other: SearchResult): Int {
        return timeOfSave.compareTo(other.timeOfSave)
    }

    override fun beforeWrite() {
    }

    /**
     * Re-parses the stored position and passes it back through setPosition, so the string takes
     * the LocationUtils format. If parsing fails, setPosition ignores the null and the string
     * stays as read.
     */
    override fun afterRead() {
        if (positionAsString != null) {
            setPosition(unnamed.LocationUtils.parseLatLng(positionAsString!!))
        }
    }

    companion object Factory {

        const val TYPE_BUS_STOP = "bus_stop"
        const val TYPE_STREET_ADDRESS = "street_address"

        /**
         * Marker for the user's own location: it stores no position or texts, only the flags.
         */
        fun createMyPosition(): SearchResult {
            val searchResult = SearchResult()
            searchResult.isMyPosition = true
            searchResult.isSet = true
            return searchResult
        }

        /**
         * Placeholder for an empty slot, told apart by isSet being false.
         */
        fun createUnset(): SearchResult {
            val searchResult = SearchResult()
            searchResult.isSet = false
            return searchResult
        }

    }

}
