/*
 * Holds one trip record read from JSON, mapping the server's field names onto Kotlin properties
 * through Gson's SerializedName. When the JsonHooks afterRead hook runs, the created timestamp
 * string is parsed into createdDate. That field is Transient, so it is not part of the JSON
 * itself.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.utils.GsonWrapper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TripModel : GsonWrapper.Companion.JsonHooks {
    @SerializedName("owner")
    private var owner: Owner? = null

    @SerializedName("last_position")
    private var lastPosition: LastPosition? = null

    @SerializedName("extra_data")
    private var extraData: Any? = null

    @Transient
    var createdDate: Date? = null
        private set

    @SerializedName("is_over")
    private var isOver: Boolean? = false

    @SerializedName("modified")
    private var modified: String? = ""

    @SerializedName("start")
    private var start: String? = ""

    @SerializedName("travel_distance")
    var travelDistance: Double? = 0.0
        private set

    @SerializedName("points_earned")
    var pointsEarned: Double? = travelDistance
        private set

    @SerializedName("id")
    private var id: String? = ""

    @SerializedName("created")
    private var createdAt: String? = ""

    override fun afterRead() {
        if (!createdAt.isNullOrEmpty()) {
            // Fraction digits past the third are dropped before parsing, so a seconds part like
            // 05.123456 becomes 05.123. An empty or null string leaves createdDate null.
            createdDate = dateFormat.parse(createdAt!!.replace(Regex("(\\.\\d{3})\\d+"), "\$1"))
        }
    }

    override fun beforeWrite() {
    }

    /**
     * The type Owner.
     */
    data class Owner(
        @field:SerializedName("id")
        private var id: Int? = 0,

        @field:SerializedName("username")
        private var username: String? = ""
    )

    /**
     * The type Last position.
     */
    data class LastPosition(
        @field:SerializedName("type")
        private var type: String? = "",

        @field:SerializedName("coordinates")
        private var coordinates: MutableList<Double>? = null
    )

    companion object {
        @JvmField
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSz", Locale.ITALY)
    }
}
