package it.fenvivo.generic.rest.response.appmanager

import it.fenvivo.generic.rest.response.base.Response
import unnamed.ClientInfo
import com.google.gson.annotations.SerializedName as p42

class CheckAppResponse : Response() {

    /**
     * Parsed into a private field with no accessor in this class.
     */
    @p42("data")
    private var data: ClientInfo? = null

}
