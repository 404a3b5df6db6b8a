package it.fenvivo.generic.rest.response

import it.fenvivo.generic.rest.response.base.Response
import com.google.gson.annotations.SerializedName as p42

class DataMessageResponse : Response() {

    @p42("data")
    private var data: DataPayload? = null

    /**
     * Yields null when the payload is absent, instead of throwing.
     */
    val message2: String?
        get() = if (data != null) data!!.message else null

    class DataPayload {
        @p42("message")
        var message: String? = null
    }

}
