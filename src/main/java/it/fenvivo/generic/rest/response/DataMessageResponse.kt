/*
 * Response whose JSON data object carries a message; message2 reads that message and gives null
 * when data is absent.
 */
package it.fenvivo.generic.rest.response

import it.fenvivo.generic.rest.response.base.Response
import com.google.gson.annotations.SerializedName

class DataMessageResponse : Response() {

    @SerializedName("data")
    private var data: DataPayload? = null

    val message2: String?
        get() = if (data != null) data!!.message else null

    class DataPayload {
        @SerializedName("message")
        var message: String? = null
    }

}
