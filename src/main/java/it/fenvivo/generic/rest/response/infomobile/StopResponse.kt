/*
 * Gson-mapped response whose JSON "data" object becomes one Stop, left null when absent.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.rest.response.base.Response

class StopResponse : Response() {

    @SerializedName("data")
    var data: Stop? = null
        private set

}
