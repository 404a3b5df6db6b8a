/*
 * Gson-mapped list response that carries the stop times from "results" alongside a separate "stop"
 * object. Both have private setters and stay null when absent.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.rest.response.base.BaseListResponse
import unnamed.SimpleStopTime

class SimpleStopTimesResponse : BaseListResponse() {

    @SerializedName("results")
    var stopTimes: List<SimpleStopTime>? = null
        private set

    @SerializedName("stop")
    var stop: Stop? = null
        private set


}
