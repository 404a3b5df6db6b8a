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
) : ApiRequest2(ApiEndpoints.getJourneyPath(), 1, ctx) {

    companion object {}

    init {
        addStringParam("stop_id", stopId)
        addStringParam("route_id", routeId)
        addStringParam("headsign", headsign)
        addIntParam("page", page)
        serviceDate?.let {
            // Zero-padded ISO date, e.g. (2024, 3, 7) gives "2024-03-07"; the triple is year,
            // month, day.
            val sd = String.format("%04d-%02d-%02d", it.first, it.second, it.third)
            addStringParam("service_date", sd)
        }
        // Filters to departures at or after this many seconds past midnight, e.g. 8:30 is 30600.
        secondsFromMidnight?.let { addIntParam("departure_time__gte", it) }
    }

    override fun addIntentExtras(intent: Intent) {
        super.addIntentExtras(intent)
        // Page is also passed on the intent so the receiver knows which page this result is.
        intent.putExtra("extra_page", page)
    }

    override fun getRequestName(): String = "2R385t"

    override fun parseResponse(callResponse: okhttp3.Response): Response =
            try {
                readStatusAndBody(callResponse, "2R385t").let {
                    GsonWrapper.a().k(it.second, StopTimesResponse::class.java).apply {
                        // Copies the status read from the call onto the parsed body.
                        u(it.first)
                    }
                }

            } catch (e: Exception) {
                Logger.logException(e)
                Response(false)
            }

    override fun getContentType(): String = "application/x-www-form-urlencoded; charset=utf-8"
}
