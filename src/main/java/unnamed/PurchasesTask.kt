/*
 * Requests one page of purchases, sending the expired flag and the page number as parameters.
 * After parsing, the constructor's expired value is copied onto the PurchasesResponse's flag.
 * Active and expired requests share one task tag, so this flag is what tells the receiver which
 * list arrived.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.PurchasesResponse

/** Lists the user's purchases, active or expired, a page at a time (GET purchases/). */
class PurchasesTask(ctx: Context, private val expired: Boolean, page: Int = 1) : ApiRequest2(ApiConfig2.purchasesPath, 1, ctx) {

    init {
        // page defaults to 1 when the caller gives none.
        putBoolean("expired", expired)
        putNumber("page", page)
    }

    override fun getTaskTag(): String = "UZV"

    /** The response's flag tells which list it holds: true for expired purchases. */
    override fun convertResponse(callResponse: okhttp3.Response): Response =
        parseBody(callResponse, "UZV", PurchasesResponse::class.java).also { (it as? PurchasesResponse)?.flag = expired }

    override fun getContentType(): String = "text/plain; charset=utf-8"
}
