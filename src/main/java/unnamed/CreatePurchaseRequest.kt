/*
 * Builds a purchase request for ApiConfig2.purchasesPath and parses the reply body as a
 * CreatePurchaseResponse. The init block always puts the product id and quantity. It then adds
 * each optional field only when that field carries a usable value, so absent data leaves its key
 * out of the form-encoded body instead of sending a blank.
 */
package unnamed

import android.content.Context

import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.CreatePurchaseResponse

import java.util.Calendar

class CreatePurchaseRequest(
    ctx: Context,
    productId: String,
    quantity: Int,
    departureStopId: Int?,
    destinationStopId: Int?,
    name: String?,
    surname: String?,
    subscriptionPediod: String?,
    fiscalCode: String?,
    tripDate: Calendar?,
    tripId: String?,
    numAdults: Int?,
    numChildren: Int?,
    numInfants: Int?
) : ApiRequest2(ApiConfig2.purchasesPath, REQUEST_ID, ctx) {
    companion object {
        const val REQUEST_ID = 10
    }

    init {
        putString("id", productId)
        putNumber("quantity", quantity)

        // The adult count is sent whenever it is non-null, even when it is zero, unlike the infant
        // and child counts below.
        numAdults?.let {
            putNumber("num_adult_pax", it)
        }

        // Null and empty strings are both skipped; surname, fiscal code, subscription period and
        // trip id follow the same rule.
        if (name != null && name.isNotEmpty()) {
            putString("name", name)
        }

        if (surname != null && surname.isNotEmpty()) {
            putString("surname", surname)
        }

        if (fiscalCode != null && fiscalCode.isNotEmpty()) {
            putString("fiscal_code", fiscalCode)
        }

        departureStopId?.let {
            putNumber("departure_stop_id", it)
        }

        destinationStopId?.let {
            putNumber("destination_stop_id", it)
        }

        if (subscriptionPediod != null && subscriptionPediod.isNotEmpty()) {
            putString("subscription_period", subscriptionPediod)
        }

        // Calendar.MONTH counts from zero, hence the +1. For example, YEAR 7, MONTH 0 and
        // DAY_OF_MONTH 3 become the string 0007-01-03.
        tripDate?.let {
            // yyyy-MM-dd
            val dateString = String.format(
                "%04d-%02d-%02d",
                it.get(Calendar.YEAR),
                it.get(Calendar.MONTH) + 1,
                it.get(Calendar.DAY_OF_MONTH)
            )

            putString("trip_date", dateString)
        }

        if (tripId != null && tripId.isNotEmpty()) {
            putString("trip_id", tripId)
        }

        numInfants?.let {
            // Zero and negative counts are left out, so passing null and passing 0 give the same
            // body.
            if (it > 0) {
                putNumber("num_infant_pax", it)
            }
        }

        numChildren?.let {
            if (it > 0) {
                putNumber("num_children_pax", it)
            }
        }
    }

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(callResponse, getTaskTag(), CreatePurchaseResponse::class.java)
    }

    override fun getTaskTag(): String {
        return "yTl6"
    }

    override fun getContentType(): String = "application/x-www-form-urlencoded; charset=utf-8"
}
