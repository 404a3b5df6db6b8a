/*
 * Gson maps the back end's purchase JSON onto this class, with every field nullable except two
 * flags. Dates arrive as strings in private fields and are parsed with DATE_PATTERN on every read,
 * so nothing caches them. Several read-only properties (ticketNumber, qrCode, purchaseCode,
 * ticketId, isDeletable, expirationText, fromStop, toStop) only return or unwrap a mapped field
 * under another name. The nested classes map the JSON sub-objects; their strings are kept as
 * received, not parsed.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.util.Date

class Purchase {
    @SerializedName("id")
    var id: String? = null

    /**
     * The "ticket_number" value is stored here. Both ticketNumber and qrCode return this same
     * field.
     */
    @SerializedName("ticket_number")
    var barcode: String? = null

    val ticketNumber: String?
        get() = barcode

    @SerializedName("invoice_id")
    var invoiceId: String? = null

    @SerializedName("holder_name")
    var holderName: String? = null

    @SerializedName("holder_surname")
    var holderSurname: String? = null

    @SerializedName("image_url")
    var imageUrl: String? = null

    @SerializedName("is_validated")
    var isValidated: Boolean? = null

    @SerializedName("is_transferable")
    var isTransferable: Boolean? = null

    @SerializedName("product")
    var product: Product? = null

    @SerializedName("departure")
    var departure: StopInfo? = null

    @SerializedName("destination")
    var destination: StopInfo? = null

    @SerializedName("trip")
    var trip: Trip? = null

    @SerializedName("purchase_date")
    private var rawPurchaseDate: String? = null

    /**
     * Parsed anew on each access; a missing "purchase_date" gives null without calling the parser.
     */
    val purchaseDate: Date?
        get() = rawPurchaseDate?.let { DateFormatter.parseDate(it, DATE_PATTERN) }

    @SerializedName("purchase_completed")
    var purchaseCompleted: Boolean? = null

    @SerializedName("confirmed")
    var confirmed: Boolean? = null

    @SerializedName("expired")
    var expired: Boolean? = null

    @SerializedName("gift")
    var gift: Boolean? = null

    /**
     * Unlike the other flags this is a non-null Boolean, defaulting to false when the JSON has no
     * such key.
     */
    @SerializedName("validation_required")
    var validationRequired: Boolean = false

    @SerializedName("validations")
    var validations: ArrayList<Validation>? = null

    /**
     * Takes the date of the last entry in the order the server sent them; nothing is sorted. A
     * null or empty list, or a last entry without a date, gives null.
     */
    val validationDate: Date?
        get() = validations?.lastOrNull()?.date

    @SerializedName("info")
    var info: Info? = null

    @SerializedName("summary")
    var summary: Summary? = null

    @SerializedName("allows_duplicates")
    var allowsDuplicates: Boolean? = null

    @SerializedName("is_deletable")
    var deletable: Boolean? = null

    val isDeletable: Boolean?
        get() = deletable

    /** Only a paid purchase is a ticket. */
    @SerializedName("paid")
    var isPaid: Boolean? = null

    /** The code the purchase is asked for and acted on by. */
    val purchaseCode: String?
        get() = id

    /** What the ticket's QR code holds: its number. */
    val qrCode: String?
        get() = barcode

    /** The payment (invoice) the purchase's inquiry is about. */
    val ticketId: String?
        get() = invoiceId

    @SerializedName("trip_info")
    var tripInfo: TripDetails? = null

    /**
     * fromStop and toStop unwrap the departure and destination StopInfo. They are null when the
     * wrapper or its stop is missing.
     */
    val fromStop: it.fenvivo.generic.model.infomobile.Stop?
        get() = departure?.stop

    val toStop: it.fenvivo.generic.model.infomobile.Stop?
        get() = destination?.stop

    @SerializedName("is_detailed")
    var isDetailed: Boolean = false

    @SerializedName("expiration")
    var expiration: String? = null

    val expirationText: String?
        get() = expiration

    @SerializedName("change_bus_allowed")
    var isChangeBusAllowed: Boolean? = null

    @SerializedName("is_validatable")
    var isValidatable: Boolean? = null

    @SerializedName("usable_from")
    private var rawUsableFrom: String? = null

    /**
     * Read by isUsable; a missing "usable_from" yields null, which isUsable treats as usable now.
     */
    val usableFrom: Date?
        get() = rawUsableFrom?.let { DateFormatter.parseDate(it, DATE_PATTERN) }

    /** Usable unless a start date still lies ahead. */
    fun isUsable(): Boolean = usableFrom?.let { it.time <= System.currentTimeMillis() } ?: true

    @SerializedName("alerts")
    var alerts: ArrayList<Alert>? = null

    /**
     * Trip date and departure time stay raw strings here, unlike the purchase's own dates.
     */
    class TripDetails {
        @SerializedName("num_adult_pax")
        var numAdultPax: Int? = null

        @SerializedName("num_children_pax")
        var numChildrenPax: Int? = null

        @SerializedName("num_infant_pax")
        var numInfantPax: Int? = null

        @SerializedName("trip_date")
        var tripDate: String? = null

        @SerializedName("departure_time")
        var departureTime: String? = null
    }

    class Alert {
        @SerializedName("message")
        var message: String? = null
    }

    class Trip {
        @SerializedName("date")
        var date: String? = null

        @SerializedName("time")
        var time: String? = null
    }

    /**
     * Each validation's date is parsed on access with the same pattern as the purchase dates.
     */
    class Validation {
        @SerializedName("validation_date")
        private var rawDate: String? = null

        val date: Date?
            get() = rawDate?.let { DateFormatter.parseDate(it, DATE_PATTERN) }

        @SerializedName("bus")
        var bus: Bus? = null
    }

    class Bus {
        @SerializedName("id")
        var id: String? = null

        @SerializedName("check_string")
        var checkString: String? = null
    }

    class Info {
        @SerializedName("label")
        var label: String? = null

        @SerializedName("value")
        var value: String? = null
    }

    class Summary {
        @SerializedName("title")
        var title: String? = null

        /**
         * Kept as a string, so any counting needs an explicit conversion.
         */
        @SerializedName("remaining_tickets")
        var remainingTickets: String? = null
    }

    /**
     * DATE_PATTERN is shared by purchaseDate, usableFrom and Validation.date, so changing it
     * changes all three parses.
     */
    companion object {
        /** The back end's date form, e.g. 2026-12-14T05:10:00+0100. */
        const val DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ"
    }
}
