package unnamed

import android.content.Context

import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.ProductsResponse

class ProductsRequest(
        ctx: Context, agencyGroup: String? = null, vendorAgencyId: String? = null
) : ApiRequest2(ApiConfig2.productsPath, 1, ctx) {

    override fun getTaskTag() = "O6x7"
    override fun convertResponse(callResponse: okhttp3.Response): Response =
            parseBody(callResponse, getTaskTag(), ProductsResponse::class.java)
    override fun getContentType() = "text/plain; charset=utf-8"
    init {
        // The vendor agency id is sent only when one is given.
        if (vendorAgencyId != null) putString("vendor_agency_id", vendorAgencyId)
        putBoolean("needs_trip_info", false)
        putBoolean("app_list", true)
        // A null or empty argument falls back to the stored agency group. If that is also empty,
        // the key is omitted.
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
