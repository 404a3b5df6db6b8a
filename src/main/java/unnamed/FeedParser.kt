/*
 * Collects RSS-style feed entries into HttpCacheHeader objects as a SAX handler. startElement
 * opens an item or, for title, link, description and pubDate, raises that element's flag and
 * starts a fresh shared buffer. characters appends text only while a flag is raised. endElement
 * turns the buffered text into the matching field of the open item, then clears the flag and
 * buffer. Closing an item appends it to the list that getItems returns, so that list is complete
 * only after parsing ends.
 */
package unnamed

import android.text.Html
import java.nio.charset.Charset
import kotlin.text.Charsets
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

class FeedParser : DefaultHandler() {

    private var inTitle = false
    private var inLink = false
    private var inDescription = false
    private var inPubDate = false

    /**
     * Single buffer shared by the four text elements; it is created fresh at each tracked start
     * tag and nulled once that element's text has been stored.
     */
    private var buffer: StringBuffer? = null

    private val items = ArrayList<HttpCacheHeader>()
    private var currentItem: HttpCacheHeader? = null

    /**
     * Returns the live list, not a copy, so it keeps growing if the same handler is reused for
     * another parse.
     */
    fun getItems(): ArrayList<HttpCacheHeader> {
        return items
    }

    /**
     * SAX may deliver one element's text over several calls, so each call appends to the buffer
     * rather than replacing it; the four branches differ only in which flag selects them.
     */
    override fun characters(ch: CharArray, start: Int, length: Int) {
        if (inTitle && buffer != null) {
            try {
                buffer!!.append(String(ch, start, length))
            } catch (e: Exception) {
                Logger.logError(e)
            }

        } else if (inLink && buffer != null) {
            try {
                buffer!!.append(String(ch, start, length))
            } catch (e: Exception) {
                Logger.logError(e)
            }

        } else if (inDescription && buffer != null) {
            try {
                buffer!!.append(String(ch, start, length))

            } catch (e: Exception) {
                Logger.logError(e)
            }

        } else if (inPubDate && buffer != null) {
            try {
                buffer!!.append(String(ch, start, length))

            } catch (e: Exception) {
                Logger.logError(e)
            }
        }
    }

    override fun endElement(uri: String, localName: String, qName: String) {
        when (qName) {
            "item" -> {
                // Assumes an item start tag came first; currentItem is then reset, so fields after
                // this tag attach to no item.
                items.add(currentItem!!)
                currentItem = null
            }

            "title" ->
                if (currentItem != null && buffer != null) {
                    try {
                        // The buffer text is encoded and decoded as UTF-8, then Html.fromHtml
                        // turns markup and entities into plain text, e.g. "A &amp; B" becomes "A &
                        // B".
                        val s = String(buffer!!.toString().toByteArray(Charset.forName("UTF-8")), Charset.forName("UTF-8"))

                        currentItem!!.name = Html.fromHtml(s).toString()

                    } catch (e: Exception) {
                        // On any failure the field becomes an empty string, and the finally block
                        // still clears the flag and buffer so later characters are not appended.
                        Logger.logError(e)
                        currentItem!!.name = ""

                    } finally {
                        inTitle = false
                        buffer = null
                    }
                }

            "link" ->
                if (currentItem != null && buffer != null) {
                    try {
                        val s = String(buffer!!.toString().toByteArray(Charset.forName("UTF-8")), Charsets.UTF_8)

                        // Link text is stored in the expires field.
                        currentItem!!.expires = Html.fromHtml(s).toString()

                    } catch (e: Exception) {
                        Logger.logError(e)
                        currentItem!!.expires = ""

                    } finally {
                        inLink = false
                        buffer = null
                    }
                }

            "description" ->
                if (currentItem != null && buffer != null) {
                    try {
                        val s = String(buffer!!.toString().toByteArray(Charset.forName("UTF-8")), Charset.forName("UTF-8"))

                        // Description text is stored in lastModified.
                        currentItem!!.lastModified = Html.fromHtml(s).toString()

                    } catch (e: Exception) {
                        Logger.logError(e)
                        currentItem!!.lastModified = ""

                    } finally {
                        inDescription = false
                        buffer = null
                    }
                }

            "pubDate" ->
                if (currentItem != null && buffer != null) {
                    try {
                        val s = String(buffer!!.toString().toByteArray(Charset.forName("UTF-8")), Charsets.UTF_8)

                        // Publication date text goes through setDateValue, with an empty string
                        // passed on failure.
                        currentItem!!.setDateValue(Html.fromHtml(s).toString())

                    } catch (e: Exception) {
                        Logger.logError(e)
                        currentItem!!.setDateValue("")

                    } finally {
                        inPubDate = false
                        buffer = null
                    }
                }
        }
    }

    /**
     * Each tracked tag replaces the buffer, so text collected for an earlier element that was
     * never closed is dropped.
     */
    override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {
        when (qName) {
            "item" -> currentItem = HttpCacheHeader()
            "link" -> {
                inLink = true
                buffer = StringBuffer()
            }

            "title" -> {
                inTitle = true
                buffer = StringBuffer()
            }

            "description" -> {
                inDescription = true
                buffer = StringBuffer()
            }

            "pubDate" -> {
                inPubDate = true
                buffer = StringBuffer()
            }
        }
    }
}
