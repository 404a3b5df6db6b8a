/*
 * Builds the request that searches for tickets between two places. The init block fills its
 * parameters from the two points, the optional bounds and the agency filters. The reply is parsed
 * into SearchProductsByLocationResponse under the same tag the request reports.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.SearchProductsByLocationResponse
import org.xms.g.maps.model.LatLng
import org.xms.g.maps.model.LatLngBounds

class TicketSearchRequest(
    ctx: Context,
    from: LatLng,
    to: LatLng,
    fromBounds: LatLngBounds?,
    toBounds: LatLngBounds?,
    agencyId: String? = null,
    agencyGroup: String? = null
) : ApiRequest2(ApiConfig2.productsSearchByLocationPath, 1, ctx) {
    override fun getTaskTag(): String = "TMX13z"

    override fun getContentType(): String = "application/json; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(callResponse, "TMX13z", SearchProductsByLocationResponse::class.java)
    }

    companion object {}

    init {
        putBoolean("include_reservable_tickets", true)
        // Each point is sent as c() and d() joined by a comma, so values 45.1 and 9.2 give
        // "45.1,9.2".
        putString("from_place", from.c().toString() + "," + from.d())
        putString("to_place", to.c().toString() + "," + to.d())
        // Bounds are optional; e() is sent under the ne key and f() under the sw key, in the same
        // comma format.
        if (fromBounds != null) {
            putString("from_ne_bound", fromBounds.e().c().toString() + "," + fromBounds.e().d())
            putString("from_sw_bound", fromBounds.f().c().toString() + "," + fromBounds.f().d())
        }
        if (toBounds != null) {
            putString("to_ne_bound", toBounds.e().c().toString() + "," + toBounds.e().d())
            putString("to_sw_bound", toBounds.f().c().toString() + "," + toBounds.f().d())
        }
        // A null string and an empty string are both treated as absent, so no empty filter is
        // sent.
        if (agencyId != null && agencyId.isNotEmpty()) putString("filter_agency_id", agencyId)
        // An explicit non-empty group takes priority over the session one, and when both are empty
        // no agency_group key is sent.
        if (agencyGroup != null && agencyGroup.isNotEmpty()) putString("agency_group", agencyGroup)
        else {
            // no group given: use the one stored for the app, if any
            val s = AppSession.getInstance().agencyGroup
            if (!s.isEmpty()) putString("agency_group", s)
        }
    }
}
