/*
 * Reply to a stop transition; tracker options sit directly under data.config here, and options
 * returns null when data or config is missing, making hasOptions false.
 */
package it.fenvivo.generic.rest.response.fut

import it.fenvivo.generic.rest.response.base.Response
import com.google.gson.annotations.SerializedName
import unnamed.TrackerOptions

class StopTransitionResponse() : Response() {

    @SerializedName("data")
    private val data: StopData? = null

    val options: TrackerOptions?
        get() = data?.config

    val hasOptions: Boolean
        get() = options != null

    class StopData {

        @SerializedName("config")
        val config: TrackerOptions? = null

        @SerializedName("stop_id")
        private val stopId: String? = null

    }
}
