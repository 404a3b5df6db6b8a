/*
 * Builds the request that updates an existing itinerary. The endpoint comes from the id to update,
 * and the body carries the new itinerary id, both points and the departure date and time as text.
 */
package unnamed

import android.content.Context

import it.fenvivo.generic.rest.response.base.Response

import java.util.Calendar

import org.xms.g.maps.model.LatLng

class ItineraryUpdateRequest(
    itineraryIdToUpdate: String,
    itineraryId: String,
    departure: LatLng,
    destination: LatLng,
    departureTime: Calendar,
    ctx: Context) :
    ApiRequest2(ApiEndpoints.formatItineraryUrl(itineraryIdToUpdate), 20, ctx)
{
    init
    {
        this.putString("itinerary_id", itineraryId)

        // Joins the values of c() and d() with a comma.
        this.putString(
            "fromPlace",
            departure.c().toString() + "," + departure.d()
        )

        this.putString(
            "toPlace",
            destination.c().toString() + "," + destination.d()
        )

        val year = departureTime.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so one is added: a MONTH of 2 gives 3, formatted as
        // "03".
        val month = departureTime.get(Calendar.MONTH) + 1
        val day = departureTime.get(Calendar.DAY_OF_MONTH)
        val hours = departureTime.get(Calendar.HOUR_OF_DAY)
        val minutes = departureTime.get(Calendar.MINUTE)

        val dateStr = String.format("%d-%02d-%02d", year, month, day)
        this.putString("date", dateStr)

        // Uses the 24-hour field with zero padding, so hours 9 and minutes 7 become "09:07".
        val timeStr = String.format("%02d:%02d", hours, minutes)
        this.putString("time", timeStr)
    }

    override fun convertResponse(callResponse: okhttp3.Response): Response
    {
        return parseBody(callResponse, "PMvL", Response::class.java)
    }

    override fun getTaskTag(): String
    {
        return "PMvL"
    }

    companion object
}
