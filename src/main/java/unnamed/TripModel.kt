package unnamed

import com.google.gson.annotations.SerializedName as p42
import it.fenvivo.generic.utils.GsonWrapper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TripModel : GsonWrapper.Companion.JsonHooks {
    @p42("owner")
    private var owner: Owner? = null

    @p42("last_position")
    private var lastPosition: LastPosition? = null

    @p42("extra_data")
    private var extraData: Any? = null

    @Transient
    var createdDate: Date? = null
        private set

    @p42("is_over")
    private var isOver: Boolean? = false

    @p42("modified")
    private var modified: String? = ""

    @p42("start")
    private var start: String? = ""

    @p42("travel_distance")
    var travelDistance: Double? = 0.0
        private set

    @p42("points_earned")
    var pointsEarned: Double? = travelDistance
        private set

    @p42("id")
    private var id: String? = ""

    @p42("created")
    private var createdAt: String? = ""

    /**
     * Fills the transient createdDate from the created string after parsing; an empty or null
     * string leaves it null, and a bad format makes parse throw.
     */
    override fun afterRead() {
        if (!createdAt.isNullOrEmpty()) {
            createdDate = dateFormat.parse(createdAt!!.replace(Regex("(\\.\\d{3})\\d+"), "\$1"))
        }
    }

    override fun beforeWrite() {
    }

    /**
     * The type Owner.
     */
    data class Owner(
        @field:p42("id")
        private var id: Int? = 0,

        @field:p42("username")
        private var username: String? = ""
    )

    /**
     * The type Last position.
     */
    data class LastPosition(
        @field:p42("type")
        private var type: String? = "",

        @field:p42("coordinates")
        private var coordinates: MutableList<Double>? = null
    )

    companion object {
        /**
         * Shared SimpleDateFormat; this class is not thread-safe, so parallel afterRead calls can
         * garble dates.
         */
        @JvmField
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSz", Locale.ITALY)
    }
}
