/*
 * Builds a trip-search request from a product, a trip date, a route, departure and destination
 * stops and passenger counts, storing each as a named parameter on the base request. The
 * constructor does all the parameter setup, so nothing needs to be called on the request before it
 * is sent. The reply is parsed into a reservable-trips response under the same tag that getTaskTag
 * returns.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.ReservableTripsResponse
import java.util.Calendar

internal class ReservableTripsRequest(
    ctx: Context,
    productId: Long,
    tripDate: Calendar,
    routeId: String,
    departureStopId: String,
    destinationStopId: String,
    numAdults: Int,
    numChildren: Int,
    numInfants: Int
) : BaseRequest2(ApiConfig2.tripsSearchPath, 1, ctx) {
    init {
        // Calendar months are zero-based, so one is added, and each part is zero-padded: MONTH 0
        // with day 7 is written as -01-07.
        val tripDateStr = String.format(
            "%04d-%02d-%02d",
            tripDate[Calendar.YEAR],
            tripDate[Calendar.MONTH] + 1,
            tripDate[Calendar.DAY_OF_MONTH]
        )

        putNumber("product_id", productId)
        putString("trip_date", tripDateStr)
        putString("route_id", routeId)
        putString("departure_stop_id", departureStopId)
        putString("destination_stop_id", destinationStopId)
        putNumber("num_adult_pax", numAdults)
        putNumber("num_children_pax", numChildren)
        putNumber("num_infants_pax", numInfants)
    }

    override fun getTaskTag(): String {
        return "Srv2f1"
    }

    /**
     * Parses the body as a ReservableTripsResponse, using the same tag string as getTaskTag.
     */
    public override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(callResponse, "Srv2f1", ReservableTripsResponse::class.java)
    }

    companion object
}
