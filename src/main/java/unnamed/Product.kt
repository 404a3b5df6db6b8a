package unnamed

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.utils.GsonWrapper

/**
 * Ticket product mapped by Gson. The afterRead hook derives priceValue from the price string.
 */
class Product : GsonWrapper.Companion.JsonHooks {
    /**
     * The product id
     */
    @SerializedName("id")
    private var id: Long? = 0

    /**
     * The description of the ticket product
     */
    @SerializedName("description")
    private var description: String? = ""

    /**
     * The price of the ticket product
     */
    @SerializedName("price")
    private var price: String? = "0.0"

    /**
     * The price parsed from [price] after reading
     */
    @Transient
    @JvmField
    var priceValue: Double = 0.0

    /**
     * The min km of this ticket product
     */
    @SerializedName("min_km")
    private var minKm: String? = "0.0"

    /**
     * The max km of this ticket product
     */
    @SerializedName("max_km")
    private var maxKm: String? = "0.0"

    /**
     * The name of the ticket product
     */
    @SerializedName("name")
    private var name: String? = ""

    /**
     * The ticket type
     */
    @SerializedName("ticket_type")
    private var ticketType: String? = ""

    /**
     * The departure infos of the product
     */
    @SerializedName("departure")
    private var departure: StopInfo? = null

    /**
     * The destination infos of the product
     */
    @SerializedName("destination")
    private var destination: StopInfo? = null

    /**
     * The duration description of this ticket product
     */
    @SerializedName("duration_description")
    private var durationDescription: String? = ""

    /**
     * The route infos of this ticket product
     */
    @SerializedName("route")
    private var route: ProductInfo? = null

    /**
     * The fields required to buy this product
     */
    @SerializedName("purchase_required_fields")
    private var purchaseRequiredFields: ArrayList<String?>? = null

    /**
     * The agency infos of this ticket product
     */
    @SerializedName("agency")
    private var agency: Agency2? = null

    /**
     * The trip conditions url of this product
     */
    @SerializedName("vendor")
    var vendor: Vendor? = null

    @SerializedName("trip_conditions_url")
    private var tripConditionsUrl: String? = null

    /**
     * True if this product is a coupon
     */
    @SerializedName("is_coupon")
    private var isCoupon: Boolean? = null

    /**
     * True if this product is a free service
     */
    @SerializedName("is_free")
    private var isFree: Boolean? = null

    /**
     * Reservation required flag
     */
    @SerializedName("require_reservation")
    private var requireReservation: Boolean? = null

    fun getId(): Long? {
        return id
    }

    fun getName(): String? {
        return name
    }

    fun getDescription(): String? {
        return description
    }

    /**
     * Raw string from JSON. Use priceValue for arithmetic.
     */
    fun getPrice(): String? {
        return price
    }

    fun getDeparture(): StopInfo? {
        return departure
    }

    fun getDestination(): StopInfo? {
        return destination
    }

    fun getRoute(): ProductInfo? {
        return route
    }

    /**
     * These Boolean flags default to null and stay null when JSON omits them, so callers must
     * treat null apart from false.
     */
    fun getRequireReservation(): Boolean? {
        return requireReservation
    }

    fun getPurchaseRequiredFields(): ArrayList<String?>? {
        return purchaseRequiredFields
    }

    fun getAgency(): Agency2? {
        return agency
    }

    fun getTripConditionsUrl(): String? {
        return tripConditionsUrl
    }

    fun getCoupon(): Boolean? {
        return isCoupon
    }


    fun getFree(): Boolean? {
        return isFree
    }

    /**
     * Runs after Gson fills the fields, so priceValue matches the price string read. For example,
     * "12.50" gives 12.5.
     */
    override fun afterRead() {
        // A null or empty price leaves priceValue unchanged, which is 0.0 on a fresh object.
        if (price != null && price!!.length > 0)
            // parseDouble expects a dot decimal separator. "12,50" or other non-numeric text
            // throws NumberFormatException.
            priceValue = java.lang.Double.parseDouble(price!!)
    }

    override fun beforeWrite() {
    }
}
