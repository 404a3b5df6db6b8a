/*
 * Response that keeps the client info from data in a private field.
 */
package it.fenvivo.generic.rest.response.appmanager

import it.fenvivo.generic.rest.response.base.Response
import unnamed.ClientInfo
import com.google.gson.annotations.SerializedName

class CheckAppResponse : Response() {

    @SerializedName("data")
    private var data: ClientInfo? = null

}
