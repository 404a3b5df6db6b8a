/*
 * Fetches the agency list from the agency path and turns the HTTP reply into an AgenciesResponse
 * through parseBody. getTaskTag returns the same tag that parseBody receives.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.AgenciesResponse

/**
 * Loads the list of agencies; the result is an AgenciesResponse.
 */
class AgenciesLoader(ctx: Context) : ApiRequest(ApiEndpoints.agencyPath, 1, ctx) {

    override fun convertResponse(callResponse: okhttp3.Response): Response? {
        return parseBody(callResponse, "yFRf4Y7Q", AgenciesResponse::class.java)
    }

    override fun getTaskTag(): String = "yFRf4Y7Q"
}
