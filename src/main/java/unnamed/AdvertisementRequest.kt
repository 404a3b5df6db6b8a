/*
 * Builds a request against the advertisement path of one purchase and parses the HTTP response
 * body into an AdvertisementDataResponse, tagged with the string getTaskTag returns.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.AdvertisementDataResponse

class AdvertisementRequest(ctx: Context, purchaseId: String) : ApiRequest2(
    ApiConfig2.purchaseAdvertisementPath(purchaseId),
    1,
    ctx
) {

    override fun getTaskTag(): String = "uMShxWb"

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(callResponse, "uMShxWb", AdvertisementDataResponse::class.java)
    }

    companion object

}
