package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import org.xms.g.maps.model.LatLng
import java.util.Calendar

/**
 * Builds a trip query from two points and a departure time; date and time are sent as separate
 * params.
 */
class ItineraryRequest(itineraryId: String, departure: LatLng, destination: LatLng, departureTime: Calendar, ctx: Context) :
    ApiRequest2(
        ApiEndpoints.getRemoveFavouritePath(),
        10, ctx
    ) {

    init {
        addParam("itinerary_id", itineraryId)
        addParam("fromPlace", departure.c()+","+departure.d())
        addParam("toPlace", destination.c()+","+ destination.d() )

        val year = departureTime.get(Calendar.YEAR)
        val month = departureTime.get(Calendar.MONTH) + 1 // Calendar.MONTH is 0-based, so we add 1 for 1-based month
        val day = departureTime.get(Calendar.DAY_OF_MONTH)
        val hour = departureTime.get(Calendar.HOUR_OF_DAY)
        val minute = departureTime.get(Calendar.MINUTE)

        // Zero-padded: March 5 gives month 2 from Calendar, so the date param ends in "-03-05".
        val formattedDate = String.format("%d-%02d-%02d", year, month, day)
        addParam("date", formattedDate)

        // HOUR_OF_DAY is 24-hour, so a departure at 9:05 PM is sent as "21:05", and 9:05 AM as
        // "09:05".
        val formattedTime = String.format("%02d:%02d", hour, minute)
        addParam("time", formattedTime)

    }

    override fun parseResponse(callResponse: okhttp3.Response): Response {
        // Uses the same tag string that getRequestTag returns.
        return parseResponseBody(
            callResponse,
            "cZW8",
            Response::class.java
        )
    }

    override fun getApiPath(): String {
        return RequestSender.FormType.getFormType()
    }

    override fun getRequestTag(): String {
        return "cZW8"
    }

    companion object
}
