/*
 * Builds an itinerary query on the itineraries endpoint. The constructor stores the itinerary id,
 * both places, and the departure date and time as string parameters. The overrides set form
 * content type and parse the reply into a generic Response under the same tag that getTaskTag
 * returns.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import org.xms.g.maps.model.LatLng
import java.util.Calendar

class ItineraryRequest(itineraryId: String, departure: LatLng, destination: LatLng, departureTime: Calendar, ctx: Context) :
    ApiRequest2(
        ApiEndpoints.itinerariesPath,
        10, ctx
    ) {

    init {
        putString("itinerary_id", itineraryId)
        // Each place is sent as its c() and d() values joined by a comma.
        putString("fromPlace", departure.c().toString()+","+departure.d())
        putString("toPlace", destination.c().toString()+","+ destination.d() )

        val year = departureTime.get(Calendar.YEAR)
        // Calendar.MONTH is 0-based, so the month number sent is one higher; a Calendar.MONTH of 2
        // is written as 03.
        val month = departureTime.get(Calendar.MONTH) + 1 // Calendar.MONTH is 0-based, so we add 1 for 1-based month
        val day = departureTime.get(Calendar.DAY_OF_MONTH)
        val hour = departureTime.get(Calendar.HOUR_OF_DAY)
        val minute = departureTime.get(Calendar.MINUTE)

        // Month and day are zero-padded to two digits and the year is left unpadded, so month 3
        // and day 5 come out as -03-05.
        val formattedDate = String.format("%d-%02d-%02d", year, month, day)
        putString("date", formattedDate)

        // HOUR_OF_DAY is the 24-hour field, so 9:07 in the evening is sent as 21:07.
        val formattedTime = String.format("%02d:%02d", hour, minute)
        putString("time", formattedTime)

    }

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(
            callResponse,
            "cZW8",
            Response::class.java
        )
    }

    override fun getContentType(): String {
        return HttpRequests.Companion.FormType.getFormType()
    }

    override fun getTaskTag(): String {
        return "cZW8"
    }

    companion object
}
