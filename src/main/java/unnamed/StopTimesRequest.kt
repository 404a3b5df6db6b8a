/*
 * Requests upcoming stop times for a stop, sending its filters as form parameters, and parses the
 * reply as a StopTimesResponse. The page number is both sent and added to the finished intent, so
 * a receiver can tell which page arrived.
 */
package unnamed

import android.content.Context
import android.content.Intent

import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.StopTimesResponse
import it.fenvivo.generic.utils.GsonWrapper

class StopTimesRequest(
    ctx: Context,
    stopId: String,
    routeId: String = "",
    headsign: String = "",
    serviceDate: Triple<Int, Int, Int>? = null,
    secondsFromMidnight: Int? = null,
    private val page: Int = 1
) : ApiRequest2(ApiEndpoints.nextStoptimesPath, 1, ctx) {

    companion object {}

    init {
        putString("stop_id", stopId)
        // routeId and headsign are always sent, even at their defaults, while the two nullable
        // filters below are left out when null.
        putString("route_id", routeId)
        putString("headsign", headsign)
        putNumber("page", page)
        serviceDate?.let {
            // The year is padded to four digits, and the month and day to two each.
            val sd = String.format("%04d-%02d-%02d", it.first, it.second, it.third)
            putString("service_date", sd)
        }
        // This sets a lower bound on departure time, in seconds after midnight.
        secondsFromMidnight?.let { putNumber("departure_time__gte", it) }
    }

    override fun addFinishedExtras(intent: Intent) {
        super.addFinishedExtras(intent)
        intent.putExtra("extra_page", page)
    }

    override fun getTaskTag(): String = "2R385t"

    override fun convertResponse(callResponse: okhttp3.Response): Response =
            try {
                readBody(callResponse, "2R385t").let {
                    GsonWrapper.instance.fromJson(it.second, StopTimesResponse::class.java).apply {
                        // The parsed response takes its status code from the first value of
                        // readBody's pair.
                        statusCode = it.first
                    }
                }

            } catch (e: Exception) {
                Logger.logException(e)
                Response(false)
            }

    override fun getContentType(): String = "application/x-www-form-urlencoded; charset=utf-8"
}
