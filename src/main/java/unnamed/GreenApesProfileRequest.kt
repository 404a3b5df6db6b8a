/*
 * Sends a JSON request carrying one username field to the GreenApes profile endpoint. The reply is
 * parsed by parseWrappedBody into a GreenApesProfileResponse using the "profile" tag.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.greenapes.GreenApesProfileResponse

class GreenApesProfileRequest(ctx: Context, username: String) : BaseRequest2(ApiConfig2.greenapesProfilePath, 10, ctx) {
    private val PATH = "3eW"
    private val PARAM_USERNAME = "username_greenapes"

    override fun getTaskTag(): String = PATH

    override fun getContentType(): String = "application/json; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response? {
        return parseWrappedBody(callResponse, PATH, GreenApesProfileResponse::class.java, PROFILE_TAG)
    }

    companion object {
        private val PROFILE_TAG = "profile"
    }

    init {
        // This block runs after the property initializers above it. Moving it earlier would read
        // PARAM_USERNAME before it is assigned.
        putString(PARAM_USERNAME, username)
    }
}
