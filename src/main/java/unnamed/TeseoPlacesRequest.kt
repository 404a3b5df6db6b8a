/*
 * Builds a places search request whose string parameters are the search text, the configured
 * northeast and southwest bounds, and a True/False more-results flag. It parses the reply into a
 * TeseoPlacesResponse under the same task tag it reports.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.TeseoPlacesResponse
import java.util.Locale

class TeseoPlacesRequest(ctx: Context, searchText: String, showMore: Boolean) : ApiRequest2(ApiEndpoints.placesPath, 1, ctx) {
    companion object {
        private const val SEARCH_TEXT = "search"
        private const val NE_BOUND = "ne_bound"
        private const val SW_BOUND = "sw_bound"
        private const val MORE_RESULTS = "more_results"
    }

    init {

        putString(SEARCH_TEXT, searchText)

        // set bounds values
        val bounds = LocationUtils.getConfiguredBounds()

        val ne = bounds.e()
        // Locale.ENGLISH keeps the decimal separator a dot, so it cannot be confused with the
        // comma between the two numbers. %f prints six decimals, so 45.5 becomes 45.500000.
        val neValue = String.format(Locale.ENGLISH, "%f,%f", ne.c(), ne.d())
        putString(NE_BOUND, neValue)

        val sw = bounds.f()
        val swValue = String.format(Locale.ENGLISH, "%f,%f", sw.c(), sw.d())
        putString(SW_BOUND, swValue)

        putString(MORE_RESULTS, if (showMore) "True" else "False")
    }

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(callResponse, "zel5P", TeseoPlacesResponse::class.java)
    }

    override fun getTaskTag(): String {
        return "zel5P"
    }

    override fun getContentType(): String {
        return "application/json; charset=utf-8"
    }

}
