/*
 * Reply to a position upload; Gson fills the nested data.config.options, and options walks that
 * path with safe calls, so a missing level at any depth yields null and hasOptions false.
 */
package it.fenvivo.generic.rest.response.fut

import it.fenvivo.generic.rest.response.base.Response
import com.google.gson.annotations.SerializedName
import unnamed.TrackerOptions

class RegisterPositionResponse : Response() {

    @SerializedName("data")
    private val data: Data? = null

    val options: TrackerOptions?
        get() = data?.config?.options

    val hasOptions: Boolean
        get() = options != null

    class Config {
        @SerializedName("options")
        val options: TrackerOptions? = null
    }

    class Data {

        @SerializedName("config")
        val config: Config? = null

    }
}
