package unnamed

import android.content.Context
import android.content.Intent
import it.fenvivo.generic.rest.response.infomobile.StopsResponse
import it.fenvivo.generic.utils.GsonWrapper

/**
 * page defaults to 1. Radius defaults to 225, and a null radius is also sent as 225.
 */
class NearbyStopsTask(lat: Double, long: Double, ctx: Context, page: Int = 1, agencyId: String? = null, radius: Int? = 225) : ApiRequest2(ApiEndpoints.stopsPath, 1, ctx) {
    private val page: Int

    init {
        this.page = page
        putNumber("lat", lat)
        putNumber("lon", long)
        putNumber("page", page)
        putNumber("radius", radius ?: 225)
        // Only a non-empty agency id is sent. If the stored id is also empty, the filter is left
        // out.
        if (agencyId != null && agencyId.isEmpty().not()) {
            putString("agency__agency_id", agencyId)
        } else {
            // fall back to the stored agency id
            val agencyId = AppSession.getInstance().agencyId
            if (agencyId.isNotEmpty()) {
                putString("agency__agency_id", agencyId)
            }
        }
    }

    override fun addFinishedExtras(intent: Intent) {
        super.addFinishedExtras(intent)
        // Receivers get the page number together with the result.
        intent.putExtra("extra_page", this.page)
    }

    override fun convertResponse(callResponse: okhttp3.Response): it.fenvivo.generic.rest.response.base.Response {
        var resp: it.fenvivo.generic.rest.response.base.Response
        // Any failure, including a null parse result, returns Response(false) instead of throwing.
        try {
            val bodyPair = readBody(callResponse, getTaskTag())
            val httpCode = bodyPair.first
            val body = bodyPair.second
            val stopsResponse = GsonWrapper.instance.fromJson(body, StopsResponse::class.java) as StopsResponse?
            stopsResponse!!.statusCode = httpCode
            resp = stopsResponse
        } catch (e: Exception) {
            Logger.logException(e)
            resp = it.fenvivo.generic.rest.response.base.Response(false)
        }
        return resp
    }

    override fun getTaskTag(): String {
        return "7ns1rE"
    }

    override fun getContentType(): String {
        // Parameters are sent form-encoded.
        return "application/x-www-form-urlencoded; charset=utf-8"
    }

    companion object
}
