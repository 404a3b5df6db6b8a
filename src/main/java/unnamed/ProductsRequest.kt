/*
 * Builds a plain-text API request for one page of products, always asking for the app list and no
 * trip info. convertResponse parses the reply as a ProductsResponse.
 */
package unnamed

import android.content.Context
import android.content.Intent

import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.ProductsResponse

class ProductsRequest(
        ctx: Context, agencyGroup: String? = null, vendorAgencyId: String? = null, private val page: Int = 1
) : ApiRequest2(ApiConfig2.productsPath, 1, ctx) {

    override fun getTaskTag() = "O6x7"
    override fun convertResponse(callResponse: okhttp3.Response): Response =
            parseBody(callResponse, getTaskTag(), ProductsResponse::class.java)
    override fun getContentType() = "text/plain; charset=utf-8"
    override fun addFinishedExtras(intent: Intent) {
        super.addFinishedExtras(intent)
        // The page number is added to the finished intent so the result carries which page it
        // answers.
        intent.putExtra("extra_page", page)
    }
    init {
        if (vendorAgencyId != null) putString("vendor_agency_id", vendorAgencyId)
        putBoolean("needs_trip_info", false)
        putBoolean("app_list", true)
        putNumber("page", page)
        // A null or empty agencyGroup falls back to the session's value, and the key is left out
        // if that is empty too.
        if (agencyGroup == null || agencyGroup.isEmpty()) {
            val s = AppSession.getInstance().agencyGroup
            if (s.isNotEmpty()) {
                putString("agency_group", s)
            }
        } else {
            putString("agency_group", agencyGroup)
        }
    }
    companion object

}
