/*
 * Built from a list of search results passed to its constructor rather than read by Gson. It
 * passes whether that list is non-empty to the base Response and keeps only the first element. A
 * null or empty list leaves getResult null.
 */
package it.fenvivo.generic.rest.response.infomobile

import it.fenvivo.generic.model.planner.SearchResult
import it.fenvivo.generic.rest.response.base.Response

class ReverseGeocodingResponse(results: List<SearchResult>?) : Response(results != null && !results.isEmpty()) {

    private var result: SearchResult? = null

    init {
        if (results != null && !results.isEmpty()) {
            result = results[0]
        }
    }

    fun getResult(): SearchResult? {
        return result
    }
}
