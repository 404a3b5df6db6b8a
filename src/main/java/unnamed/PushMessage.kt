/*
 * Holds a push message read from JSON by Gson. The start, end and created values are kept as
 * strings and turned into the Date fields in afterRead. The Date fields are transient, so Gson
 * neither reads nor writes them. beforeWrite does nothing, so only the string fields are
 * serialized.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.utils.GsonWrapper
import java.util.Date

class PushMessage : GsonWrapper.Companion.JsonHooks {

    @Transient var startDate : Date? = null
    @Transient var endDate : Date? = null
    @Transient var createdDate : Date? = null

    @SerializedName("start")
    var start: String? = ""

    @SerializedName("end")
    var end: String? = ""

    @SerializedName("message")
    var message = ""

    @SerializedName("action")
    var action = ""

    @SerializedName("priority")
    var priority: Int? = 0

    @SerializedName("created")
    var created: String? = ""

    @SerializedName("app")
    var app = ""

    @SerializedName("platform")
    var platform = ""

    override fun afterRead() {

        // Leggiamo le date
        val fmtSerializazion = "yyyy-MM-dd'T'HH:mm:ss'Z'"

        // A null or empty string leaves the matching Date null; otherwise DateFormatter parses it
        // with a pattern in which 'Z' is a quoted literal.
        start?.takeIf { it.isNotEmpty() }?.let { s ->
            startDate = DateFormatter.parseDate(s, fmtSerializazion)
        }

        end?.takeIf { it.isNotEmpty() }?.let { e ->
            endDate = DateFormatter.parseDate(e, fmtSerializazion)
        }

        created?.takeIf { it.isNotEmpty() }?.let { c ->
            createdDate = DateFormatter.parseDate(c, fmtSerializazion)
        }
    }

    override fun beforeWrite() {
        // Non implementato
    }
}
