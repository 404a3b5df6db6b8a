/*
 * Holds the Invoice Gson reads from the "data" key; only deserialization sets it.
 */
package it.fenvivo.generic.rest.response.smarticket

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.Response
import unnamed.Invoice

class InvoiceResponse : Response() {
    @SerializedName("data")
    var invoice: Invoice? = null
        private set

}
