/*
 * Carries the list Gson reads from the "rss_items" key, which stays null when that key is absent.
 */
package it.fenvivo.generic.rest.response.other

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.Response
import unnamed.HttpCacheHeader

class NewsResponse : Response() {
    @SerializedName("rss_items")
    var rssItems: ArrayList<HttpCacheHeader>? = null

}
