/*
 * Parses an XML stream with a SAX parser and a FeedParser handler, decodes the input as UTF-8 and
 * returns the items the handler collected; parser and I/O exceptions go to the caller.
 */
package unnamed

import java.io.InputStream
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.InputSource

class XmlRouteParser {

    companion object {

        @Throws(Exception::class)
        fun parse(iStream: InputStream): ArrayList<HttpCacheHeader> {
            val factory = SAXParserFactory.newInstance()
            // no external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            val saxParser = factory.newSAXParser()
            val sh = FeedParser()
            val inputSrc = InputSource(iStream)
            if ("UTF-8".length > 0)
                inputSrc.encoding = "UTF-8"
            // SAX parsing runs the handler callbacks synchronously, so getItems afterwards sees
            // every collected item.
            saxParser.parse(inputSrc, sh)
            return sh.getItems()
        }
    }
}
