package unnamed

import com.google.gson.annotations.SerializedName
import java.util.Date

class Purchase {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("ticket_number")
    var barcode: String? = null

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

    @SerializedName("validation_required")
    var validationRequired: Boolean = false

    @SerializedName("validations")
    var validations: ArrayList<Validation>? = null

    @SerializedName("info")
    var info: Info? = null

    @SerializedName("summary")
    var summary: Summary? = null

    @SerializedName("allows_duplicates")
    var allowsDuplicates: Boolean? = null

    @SerializedName("is_deletable")
    var deletable: Boolean? = null

    class Trip {
        @SerializedName("date")
        var date: String? = null

        @SerializedName("time")
        var time: String? = null
    }

    class Validation {
        @SerializedName("validation_date")
        private var rawDate: String? = null

        val date: Date?
            get() = rawDate?.let { DateFormatter.parseDate(it, DATE_PATTERN) }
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

        @SerializedName("remaining_tickets")
        var remainingTickets: String? = null
    }

    companion object {
        /** The back end's date form, e.g. 2026-12-14T05:10:00+0100. */
        const val DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ"
    }
}
