/*
 * Builds a request for one page of agencies: the page number goes out as the "page" parameter,
 * comes back in the finished intent, and the body is parsed as AgenciesResponse.
 */
package unnamed

import android.content.Context
import android.content.Intent
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.AgenciesResponse

/** Lists the agencies that sell tickets (GET agencies/). */
class VendorsRequestTask(ctx: Context, private val page: Int = 1) : ApiRequest2(ApiConfig2.agenciesPath, 1, ctx) {

    init {
        putNumber("page", page)
    }

    override fun addFinishedExtras(intent: Intent) {
        super.addFinishedExtras(intent)
        // Passes the page back to the receiver, so it can tell which page a result belongs to.
        intent.putExtra("extra_page", page)
    }

    override fun getTaskTag(): String = "rZogx5"

    override fun convertResponse(callResponse: okhttp3.Response): Response = parseBody(callResponse, "rZogx5", AgenciesResponse::class.java)

    override fun getContentType(): String = "text/plain; charset=utf-8"
}
