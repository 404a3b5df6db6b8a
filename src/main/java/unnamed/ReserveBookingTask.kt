/*
 * Sends the stop, route, headsign and a message, and parses the answer as a plain Response that
 * only carries success or error.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response

/** Books a stop for the next bus of a route and headsign (POST schedules/bus_reservations/). */
class ReserveBookingTask(ctx: Context, stopId: String, routeId: String, headsign: String, message: String) :
    ApiRequest2(ApiEndpoints.busReservationsPath, 10, ctx) {

    /**
     * All four values are non-null strings and are sent as given, including empty ones.
     */
    init {
        putString("stop_id", stopId)
        putString("route_id", routeId)
        putString("headsign", headsign)
        putString("message", message)
    }

    override fun getTaskTag(): String = "o2q"

    override fun convertResponse(callResponse: okhttp3.Response): Response = parseBody(callResponse, "o2q", Response::class.java)

    override fun getContentType(): String = "application/json; charset=utf-8"
}
