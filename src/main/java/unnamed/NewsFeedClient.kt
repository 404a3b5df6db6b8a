/*
 * Requests the RSS feed with a fixed browser User-Agent and turns the HTTP reply into a
 * NewsResponse. convertResponse always stores the status code, and it parses the body with
 * XmlRouteParser into rssItems only when the status is successful.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.other.NewsResponse

class NewsFeedClient(ctx: Context) :
    ApiRequest("https://feeds.example/rss_feed/all_feeds/", 1, ctx) {

    init {
        addHeader(
            "User-Agent",
            "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2"
        )
    }

    override fun getTaskTag(): String {
        return "1Tb6P5iw"
    }

    override fun getContentType(): String {
        return "text/plain; charset=utf-8";
    }

    override fun convertResponse(callResponse: okhttp3.Response): it.fenvivo.generic.rest.response.base.Response? {
        val responseCode = callResponse.code;
        // A missing body returns null rather than a response carrying only a status code.
        val data = callResponse.body?.byteStream() ?: return null;

        val xmlResponse = NewsResponse();
        xmlResponse.statusCode = responseCode;
        if (callResponse.isSuccessful) {
            // A parse failure is printed and swallowed, so the caller still gets the status code
            // but rssItems stays unset.
            runCatching {
                val feeds = XmlRouteParser.parse(data);
                xmlResponse.rssItems = feeds;
            }.onFailure {
                it.printStackTrace()
            }
        }
        return xmlResponse;
    }

    companion object
}
