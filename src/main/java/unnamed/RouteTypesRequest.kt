package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.RouteTypesResponse

class RouteTypesRequest(ctx: Context, agencyId: String?, showDetails: Boolean = false) : ApiRequest2(ApiEndpoints.itinerariesPath, 1, ctx) {

    init {
        // An empty agency id is treated like null and adds no parameter.
        agencyId?.let {
            if (it.isNotEmpty())
                addParameter("agency_id", it)
        }
        // Always sent, false by default.
        addBooleanParameter("detail", showDetails)
    }

    override fun parseResponse(callResponse: okhttp3.Response): Response? {
        // Uses the same id as getEndpointId.
        return parseTypedResponse(
            callResponse,
            "6CKeEe",
            RouteTypesResponse::class.java
        )
    }

    override fun getEndpointId(): String {
        return "6CKeEe"
    }

    override val contentType: String
        get() = "application/json; charset=utf-8"

    companion object
}
