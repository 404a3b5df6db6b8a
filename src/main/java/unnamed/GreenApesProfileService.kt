/*
 * Request on ApiRequest2 for ApiConfig2.greenapesProfilePath, built with 1 and the context.
 * convertResponse hands the body to parseWrappedBody with tag "dtt" and key "profile" to get a
 * GreenApesProfileResponse, and "dtt" is also the task tag.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.greenapes.GreenApesProfileResponse

class GreenApesProfileService(ctx: Context) :
    ApiRequest2(
        ApiConfig2.greenapesProfilePath,
        1,
        ctx
    ) {
    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseWrappedBody(callResponse, "dtt", GreenApesProfileResponse::class.java, "profile")
    }

    override fun getTaskTag(): String {
        return "dtt"
    }

    companion object {

    }
}
