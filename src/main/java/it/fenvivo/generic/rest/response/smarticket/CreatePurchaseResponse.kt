/*
 * Maps a purchase-creation reply: Gson fills the private PurchaseData from the "data" key, and
 * read-only getters on the outer class forward each of its fields with a safe call, so every
 * getter yields null when "data" is absent. The one derived value is transactionDate, which Gson
 * never fills. afterRead must run after deserialization to parse it from the raw string, and until
 * then it stays null.
 */
package it.fenvivo.generic.rest.response.smarticket

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.Response
import java.util.Date
import unnamed.DateFormatter

class CreatePurchaseResponse : Response() {
    /**
     * Private, so callers reach the purchase fields only through the forwarding getters below.
     */
    @SerializedName("data")
    private var purchaseData: PurchaseData? = null

    val invoiceId: String?
        get() = purchaseData?.invoiceId

    val merchantId: String?
        get() = purchaseData?.merchantId

    val transactionId: String?
        get() = purchaseData?.transactionId

    /**
     * Marked transient, so Gson neither reads nor writes it; its value comes only from afterRead
     * parsing the raw date.
     */
    @Transient
    var transactionDate: Date? = null

    /**
     * Returns the unparsed "transaction_date" string, which is null when that key or "data" is
     * missing; afterRead calls it both to test the value and to parse it.
     */
    fun getRawTransactionDate(): String? {
        return purchaseData?.transactionDate
    }

    val purchaseId: String?
        get() = purchaseData?.purchaseId

    val productName: String?
        get() = purchaseData?.productName

    val productItems: Int?
        get() = purchaseData?.productItems

    val totalAmount: Double?
        get() = purchaseData?.totalAmount

    val addInfo1: String?
        get() = purchaseData?.addInfo1

    val addInfo2: String?
        get() = purchaseData?.addInfo2

    val addInfo3: String?
        get() = purchaseData?.addInfo3

    val addInfo4: String?
        get() = purchaseData?.addInfo4

    val addInfo5: String?
        get() = purchaseData?.addInfo5

    val changePayInstrument: Boolean?
        get() = purchaseData?.changePayInstrument

    val freeText: String?
        get() = purchaseData?.freeText

    val paygwEndpoint: String?
        get() = purchaseData?.paygwEndpoint

    val paymentMethods: String?
        get() = purchaseData?.paymentMethods

    val purchaseCompleted: Boolean?
        get() = purchaseData?.purchaseCompleted

    /**
     * Runs the base processing first, then sets transactionDate only for a non-empty raw string,
     * so a null or empty one keeps whatever value was there before. The regex keeps the dot and
     * the first three fraction digits and drops the rest, so ".123456" becomes ".123". A fraction
     * of exactly three digits, such as ".123+01:00", does not match because \d+ needs at least one
     * more digit, so it passes through unchanged.
     */
    public override fun afterRead() {
        super.afterRead()
        // Parses the raw transaction date, when present
        if (!getRawTransactionDate().isNullOrEmpty()) {
            // The raw date has six fractional-second digits and a zone offset, read in GMT, such as
            // "2020-01-31T10:15:30.123456+01:00"; the fraction is cut to milliseconds first.
            transactionDate = DateFormatter.parseDate(getRawTransactionDate()!!.replace(Regex("(\\.\\d{3})\\d+"), "\$1"), "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZZZ", "GMT")
        }
    }

    /**
     * Gson sets these fields by reflection, so the private setters leave deserialization as the
     * only writer.
     */
    class PurchaseData {
        @SerializedName("invoice_id")
        var invoiceId: String? = null
            private set

        @SerializedName("merchant_id")
        var merchantId: String? = null
            private set

        @SerializedName("transaction_id")
        var transactionId: String? = null
            private set

        @SerializedName("transaction_date")
        var transactionDate: String? = null
            private set

        @SerializedName("id")
        var purchaseId: String? = null
            private set

        @SerializedName("product_name")
        var productName: String? = null
            private set

        @SerializedName("product_items")
        var productItems: Int? = null
            private set

        @SerializedName("total_amount")
        var totalAmount: Double? = null
            private set

        @SerializedName("cart_validity_seconds")
        private var cartValiditySeconds: Int? = null

        @SerializedName("reserved_trip")
        private var reservedTrip: Boolean? = null

        @SerializedName("free_text")
        var freeText: String? = null
            private set

        @SerializedName("add_info_1")
        var addInfo1: String? = null
            private set

        @SerializedName("add_info_2")
        var addInfo2: String? = null
            private set

        @SerializedName("add_info_3")
        var addInfo3: String? = null
            private set

        @SerializedName("add_info_4")
        var addInfo4: String? = null
            private set

        @SerializedName("add_info_5")
        var addInfo5: String? = null
            private set

        @SerializedName("change_pay_instrument")
        var changePayInstrument: Boolean? = null
            private set

        @SerializedName("paygw_endpoint")
        var paygwEndpoint: String? = null
            private set

        @SerializedName("payment_methods")
        var paymentMethods: String? = null
            private set

        @SerializedName("purchase_completed")
        var purchaseCompleted: Boolean? = null
            private set

    }

}
