/*
 * Builds a journey path request. The constructor puts origin, destination, an optional departure
 * date and time, the stop-times flag and the optimize mode into the base request's parameters.
 * convertResponse reads the body under REQUEST_KEY, parses it into a PathResponse and attaches the
 * returned status code.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.PathResponse
import it.fenvivo.generic.utils.GsonWrapper
import org.xms.g.maps.model.LatLng
import java.util.Calendar

class PathRequest(
    ctx: Context,
    from: LatLng,
    to: LatLng,
    departureTime: Calendar? = null,
    showStopTimes: Boolean = false
): BaseRequest2(ApiEndpoints.journeyPath, 1, ctx) {
    companion object{
        const val REQUEST_KEY = "yPp"
    }

    init {
        this.putString("fromPlace", "${from.c()},${from.d()}")
        this.putString("toPlace", "${to.c()},${to.d()}")

        departureTime?.let {
            // Calendar months start at 0, so one is added before zero-padding: a MONTH of 2 is
            // sent as 03.
            this.putString("date",String.format("%d-%02d-%02d",it.get(Calendar.YEAR),it.get(Calendar.MONTH)+1,it.get(Calendar.DAY_OF_MONTH)))
            // Uses the 24-hour field and drops seconds, so 9:05:40 PM is sent as 21:05.
            this.putString("time",String.format("%02d:%02d",it.get(Calendar.HOUR_OF_DAY),it.get(Calendar.MINUTE)))
        }
        this.putBoolean("showStopTimes",showStopTimes)
        // The sort order chosen in the planner's options
        this.putString("optimize", if (BasePlannerFragment.secondaryMode == 22) "TRANSFERS" else "QUICK")
    }


    override fun convertResponse(callResponse: okhttp3.Response): it.fenvivo.generic.rest.response.base.Response {
        try {
            val bodyData: Pair<Int, String?> = this.readBody(callResponse, REQUEST_KEY)
            val returnCode = bodyData.first
            val body = bodyData.second
            val response = GsonWrapper.instance.fromJson(body, PathResponse::class.java) as PathResponse
            response.statusCode = returnCode
            return response
        } catch (ex: Exception) {
            Logger.logError(ex)
        }
        return Response(false)
    }

    override fun getTaskTag(): String {
        return REQUEST_KEY
    }

    override fun getContentType(): String {
        return "text/plain; charset=utf-8"
    }

}
