/*
 * Gson-mapped response that unwraps the "plan" field nested inside the JSON "data" object. plan is
 * null when either data or its plan is missing.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.Response
import unnamed.PathResult

class PathResponse : Response() {

    @SerializedName("data")
    private var data: PathData? = null

    val plan: PathResult?
        get() = data?.plan

    class PathData(){

        @SerializedName("plan")
        var plan: PathResult? = null
        private set
    }
}
