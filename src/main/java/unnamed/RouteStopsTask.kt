/*
 * Builds a request to the next-trips path from a route, a headsign and an optional position and
 * service date. It then turns the reply body into a NextTripsResponse that carries the code read
 * from the reply. Any failure while reading or parsing becomes a failed base Response.
 */
package unnamed

import android.content.Context
import android.location.Location
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.NextTripsResponse
import it.fenvivo.generic.utils.GsonWrapper

class RouteStopsTask(ctx: Context, routeId: String, headsign: String, location: Location?, serviceDate: String?) : ApiRequest2(ApiEndpoints.nextTripsPath, 1, ctx) {

    companion object {}

    init {
        putString("route_id", routeId)
        putString("headsign", headsign)
        // Coordinates are sent as a pair or not at all, depending on whether a location is given.
        if (location != null) {
            putNumber("lat", location.latitude)
            putNumber("lon", location.longitude)
        }
        // A null date and an empty date are both skipped, so no service_date key is sent.
        if (!serviceDate.isNullOrEmpty()) {
            putString("service_date", serviceDate)
        }
    }

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return try {
            val (responseCode, responseBody) = readBody(callResponse, "GW0960")

            // Copies the code returned by readBody onto the parsed object.
            GsonWrapper.instance.fromJson(responseBody, NextTripsResponse::class.java).apply {
                statusCode = responseCode
            }

        } catch (e: Exception) {
            // Reading and parsing errors are logged and turned into Response(false) instead of
            // being thrown.
            Logger.logException(e)
            Response(false)
        }
    }

    override fun getTaskTag(): String {
        return "GW0960"
    }

    override fun getContentType(): String = "text/plain; charset=utf-8"
}
