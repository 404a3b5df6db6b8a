/*
 * Requests a purchase by its code through ApiRequest2 and parses the response body into a
 * GetPurchaseResponse.
 */
package unnamed

import android.content.Context

import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.GetPurchaseResponse

class PurchaseRequest(code: String, ctx: Context) : ApiRequest2(ApiConfig2.purchasePath(code), 1, ctx) {

    override fun convertResponse(callResponse: okhttp3.Response): Response? {
        // Passes the same tag string that getTaskTag returns, so parsing and task callbacks share
        // one identifier.
        return parseBody(callResponse, "6THSkaV", GetPurchaseResponse::class.java)
    }

    override fun getTaskTag(): String {
        return "6THSkaV"
    }

    override fun getContentType(): String {
        return "text/plain; charset=utf-8"
    }

    companion object {
    }
}
