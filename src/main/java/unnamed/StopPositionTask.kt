/*
 * Requests a trip's stop times from a URL built from the trip id and parses them into a
 * StopTimesOfTripResponse. A location, when given, is sent as extra form parameters.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.StopTimesOfTripResponse
import org.xms.g.maps.model.LatLng

/**
 * Stop times of a trip; with a location the answer also names the stop nearest to it.
 */
class StopPositionTask(ctx: Context, tripId: String, location: LatLng? = null) :
    ApiRequest2(ApiEndpoints.formatTripStopTimesUrl(tripId), 1, ctx) {

    init {
        // Latitude and longitude are sent together or not at all; without a location only the trip
        // id in the URL identifies the request.
        location?.let {
            putNumber("lat", it.latitude)
            putNumber("lon", it.longitude)
        }
    }

    override fun getTaskTag(): String = "AgM"

    override fun convertResponse(callResponse: okhttp3.Response): Response =
        parseBody(callResponse, "AgM", StopTimesOfTripResponse::class.java)

    override fun getContentType(): String = "application/x-www-form-urlencoded; charset=utf-8"
}
