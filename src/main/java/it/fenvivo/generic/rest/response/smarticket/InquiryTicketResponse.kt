/*
 * Carries the two flags read from the top-level "completed" and "confirmed" keys; each stays null
 * when its key is missing.
 */
package it.fenvivo.generic.rest.response.smarticket

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.Response

class InquiryTicketResponse : Response() {
    @SerializedName("completed")
    var completed: Boolean? = null
        private set

    @SerializedName("confirmed")
    var confirmed: Boolean? = null
        private set

}
