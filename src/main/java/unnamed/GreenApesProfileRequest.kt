package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.greenapes.GreenApesProfileResponse

/**
 * Sends username as a request parameter and parses the JSON "profile" object of the reply into a
 * GreenApesProfileResponse.
 */
class GreenApesProfileRequest(ctx: Context, username: String) : BaseRequest2(RestUrls.getGreenapesProfilePath(), 10, ctx) {
    private val PATH = "3eW"
    private val PARAM_USERNAME = "username_greenapes"

    override val path: String
        get() = PATH

    override val contentType: String
        get() = "application/json; charset=utf-8"

    public override fun parseResponse(callResponse: okhttp3.Response): Response? {
        return parseJson(callResponse, PATH, GreenApesProfileResponse::class.java, PROFILE_TAG)
    }

    companion object {
        private val PROFILE_TAG = "profile"
    }

    init {
        // The value goes out under the key username_greenapes, set once when the request is built.
        putParam(PARAM_USERNAME, username)
    }
}
