/*
 * Builds a stop-times request for one stop and adds only the filters that are given. Route and
 * headsign are added only when non-empty, and the service date and departure time only when not
 * null. The reply read under REQUEST_KEY is parsed into a SimpleStopTimesResponse.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.SimpleStopTimesResponse

class StopTimesRequest2(
    ctx: Context,
    stopId: String,
    routeId: String?,
    headsign: String?,
    serviceDate: Triple<Int, Int, Int>?, // YYYY, mm, dd
    secondsFromMidnight: Int?
): BaseRequest2(ApiEndpoints.formatStopTimesUrl(stopId), 1, ctx) {
    companion object{
        const val REQUEST_KEY = "3MM11up"
    }

    init {
        routeId?.let {
            // An empty string is treated like null, so no empty route_id parameter is sent.
            if(it.isNotEmpty()){
                this.putString("route_id",it)
            }
        }
        headsign?.let {
            if(it.isNotEmpty()){
                this.putString("headsign",it)
            }
        }
        serviceDate?.let {
            // Pads the year to four digits and the month and day to two, so (7, 3, 5) becomes
            // 0007-03-05.
            this.putString("service_date",String.format("%04d-%02d-%02d",it.first,it.second,it.third))
        }
        secondsFromMidnight?.let {
            // Unlike the other filters, this one is sent as a number, not as a string.
            this.putNumber("departure_time__gte",secondsFromMidnight)
        }
    }


    override fun convertResponse(callResponse: okhttp3.Response): it.fenvivo.generic.rest.response.base.Response {
        return this.parseBody(callResponse, REQUEST_KEY, SimpleStopTimesResponse::class.java)
    }

    override fun getTaskTag(): String {
        return REQUEST_KEY
    }

    override fun getContentType(): String {
        return "application/json; charset=utf-8"
    }

}
