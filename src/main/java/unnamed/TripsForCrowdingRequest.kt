package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.TripsFroCrowdingResponse

/**
 * Request whose tag is used both as the task tag and for parsing, so the two strings must stay
 * equal.
 */
class TripsForCrowdingRequest(ctx: Context) : ApiRequest2(ApiEndpoints.getBaseUrl(), 1, ctx) {

    override fun parseResponse(callResponse: okhttp3.Response): Response? {
        return readResponse(callResponse, "afo5", TripsFroCrowdingResponse::class.java)
    }

    override fun getTag(): String {
        return "afo5"
    }

    override fun getFormType(): String {
        return RequestSender.FormType.Provider.getFormType()
    }

    companion object
}
