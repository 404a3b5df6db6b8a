/*
 * Sends one or more ticket codes in a single request and parses the answer as a plain Response,
 * which only reports success or error.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response

/** Deletes the user's tickets with the given codes (DELETE purchases/). */
class PurchaseCodesRequest(ctx: Context, vararg codes: String) : ApiRequest2(ApiConfig2.purchasesPath, 80, ctx) {

    init {
        // The codes become one comma-separated value. For example, "A1" and "B2" give "A1,B2", and
        // no codes give an empty string.
        putString("codes", codes.joinToString(","))
    }

    override fun getTaskTag(): String = "1pmr"

    override fun convertResponse(callResponse: okhttp3.Response): Response = parseBody(callResponse, "1pmr", Response::class.java)

    override fun getContentType(): String = "application/json; charset=utf-8"
}
