/*
 * Holds the HTML string Gson reads from the "news_html" key; only deserialization writes it.
 */
package it.fenvivo.generic.rest.response.news

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.Response

class UrlHtmlResponse : Response() {
    @SerializedName("news_html")
    var newsHtml: String? = null
        private set

}
