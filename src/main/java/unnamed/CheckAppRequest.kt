/*
 * Describes the request to the check-app endpoint: it declares a plain UTF-8 text content type and
 * turns the HTTP reply into a CheckAppResponse, using one tag string for both the task tag and
 * parsing.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.appmanager.CheckAppResponse
import it.fenvivo.generic.rest.response.base.Response

class CheckAppRequest(ctx: Context) : ApiRequest2(
    ApiEndpoints.checkAppPath,
    1,
    ctx
) {

    override fun getTaskTag(): String {
        return "auqUadt"
    }

    override fun getContentType(): String {
        return "text/plain; charset=utf-8"
    }

    /**
     * Delegates to the base parseBody with the same tag and the target class; the result is
     * nullable.
     */
    override fun convertResponse(callResponse: okhttp3.Response): Response? {
        return parseBody(
            callResponse,
            "auqUadt",
            CheckAppResponse::class.java
        )
    }

    companion object {
    }
}
