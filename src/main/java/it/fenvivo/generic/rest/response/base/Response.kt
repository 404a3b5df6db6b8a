/*
 * Holds the part every REST reply shares: Gson fills status, error, errorcode and the two message
 * fields from JSON, while the HTTP status code and headers are transient and set outside Gson. The
 * boolean properties classify the reply from those values, and afterRead unpacks an object-shaped
 * error into errorMessage, errorCode and headers. Parcelable support carries only the status code
 * and the two message strings.
 */
package it.fenvivo.generic.rest.response.base

import android.os.Parcel
import android.os.Parcelable
import it.fenvivo.generic.utils.GsonWrapper
import com.google.gson.internal.LinkedTreeMap
import java.util.HashMap
import unnamed.Logger
import com.google.gson.annotations.SerializedName

open class Response() : Parcelable, GsonWrapper.Companion.JsonHooks {

    /**
     * Read only by isSuccess, where null counts as OK, so a reply without a status field passes on
     * its HTTP code alone.
     */
    @SerializedName("status")
    private var status: String? = null

    /**
     * Typed Any so Gson keeps whatever shape arrives; a JSON object becomes a LinkedTreeMap, the
     * only shape afterRead unpacks.
     */
    @SerializedName("error")
    private val error: Any? = null

    @SerializedName("errorcode")
    var errorCode: String? = null
        private set

    /**
     * Transient fields are skipped by Gson, so this stays null until something assigns it or
     * afterRead stores an error detail.
     */
    @Transient
    var headers: HashMap<String, String>? = null

    /**
     * Stays 0 until assigned, and 0 fails isSuccess and every other status check.
     */
    @Transient
    var statusCode: Int = 0

    @SerializedName("message")
    var message: String? = null
        private set

    @SerializedName("errormessage")
    var errorMessage: String? = null
        private set

    val hasHeaders: Boolean
        get() {
            val headers = headers
            return headers != null && !headers.isEmpty()
        }

    val hasErrorMessage: Boolean
        get() = !this.errorMessage.isNullOrEmpty()

    val hasMessage: Boolean
        get() = !this.message.isNullOrEmpty()

    val hasError: Boolean
        get() = error != null

    val isEa01Error : Boolean
        get() = errorCode == "EA01"

    val isDeprecatedError : Boolean
        get() = errorCode == "EA_DEPRECATED"

    val isOldError : Boolean
        get() = errorCode == "EA_OLD"

    /**
     * Example: a 403 whose errors map holds an email_not_verified key gets that header from
     * afterRead, so this becomes true.
     */
    val isEmailNotVerified: Boolean
        get() = statusCode == 403 && hasHeader("email_not_verified")

    val isNotFound: Boolean
        get() = statusCode == 404

    val isSuccess: Boolean
        get() {
            // Example: 204 with status null gives true; 200 with status "ERROR" gives false; 302
            // gives false whatever status holds.
            if (statusCode in 200..299) {
                if(status == null || status == "OK")
                    return true
            }
            return false
        }

    val isUnauthorized: Boolean
        get() = statusCode == 401

    val isAccepted: Boolean
        get() = statusCode == 202

    // The callers ask the same two answers in these forms too.
    @JvmName("isSuccessCall")
    fun isSuccess() = isSuccess

    val isSuccessful: Boolean
        get() = isSuccess

    /**
     * The property getters already compile to isSuccess, isUnauthorized and so on, so these
     * functions need other JVM names to avoid a signature clash.
     */
    @JvmName("isSuccessfulCall")
    fun isSuccessful() = isSuccess

    @JvmName("isUnauthorizedCall")
    fun isUnauthorized() = isUnauthorized

    @JvmName("hasHeadersCall")
    fun hasHeaders() = hasHeaders

    @JvmName("hasErrorMessageCall")
    fun hasErrorMessage() = hasErrorMessage

    @JvmName("hasMessageCall")
    fun hasMessage() = hasMessage

    /**
     * true gives 200, which with a null status passes isSuccess; false gives 400.
     */
    constructor(success: Boolean) : this() {
        this.statusCode = if (success) 200 else 400
    }

    /**
     * Reads in the same order writeToParcel writes, an int then two strings; the two must stay
     * matched.
     */
    constructor(parcel: Parcel) : this() {
        statusCode = parcel.readInt()
        message = parcel.readString()
        errorMessage = parcel.readString()
    }

    fun getHeader(key: String): String? {
        return headers?.get(key)
    }

    fun hasHeader(key: String): Boolean {
        // hasHeaders checks for null first, so the non-null assertion cannot throw here.
        return hasHeaders && headers!!.containsKey(key)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(statusCode)
        // A null string is written as "", so after a parcel round trip message reads "" not null;
        // hasMessage and hasErrorMessage still give false.
        parcel.writeString(message ?: "")
        parcel.writeString(errorMessage ?: "")
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun afterRead() {
        if (hasError) {
            val genericError = error
            // A string or other non-object error leaves hasError true but changes nothing else.
            if(genericError is LinkedTreeMap<*, *>) {
                try {
                    val keys = genericError.keys
                    if(keys.contains("errors")) {
                        val details = genericError["errors"]
                        if (details is LinkedTreeMap<*, *>) {
                            val detailsKeys = details.keys
                            for (key in detailsKeys) {
                                val value = details[key]
                                // Example: errors {"email": ["taken"], "code2": "x"} stores email
                                // to "taken" and code2 to "x"; only the first element of a list is
                                // kept.
                                if (value is ArrayList<*>) {
                                    if (headers == null)
                                        headers = HashMap()

                                    @Suppress("UNCHECKED_CAST")
                                    headers!!.put(key as String, (value as ArrayList<String>)[0])
                                }
                                else if(value is String) {
                                    if (headers == null)
                                        headers = HashMap()

                                    headers!!.put(key as String, value)
                                }
                            }
                        }
                    }

                    if(keys.contains("message")) {
                        val msg = genericError["message"]
                        errorMessage = msg as? String
                    }

                    if(keys.contains("code")) {
                        val code = genericError["code"]
                        errorCode = code as? String
                    }
                }
                catch (e: Exception) {
                    // Any exception ends unpacking; headers and fields already set before it stay
                    // set.
                    Logger.logException(e)
                }
            }
        }
    }

    override fun beforeWrite() {

    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }
}
