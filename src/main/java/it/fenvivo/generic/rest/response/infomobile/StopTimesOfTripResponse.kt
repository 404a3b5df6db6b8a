/*
 * Gson-mapped response that unwraps a "data" object holding a shape, a list of stop times and a
 * nearest stop with its stop time, each exposed read-only. After deserialization, afterRead stores
 * where the nearest stop sits in that list in tripIndex.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.rest.response.base.Response
import unnamed.StopTime

class StopTimesOfTripResponse : Response() {

    /**
     * Stays -1 when there is no nearest stop, no stop times or no id match.
     */
    @Transient
    var tripIndex = -1

    @SerializedName("data")
    private var data: TripStopData? = null

    val stop: Stop?
        get() = data?.nearestStop

    val stopTime: StopTime?
        get() = data?.nearestStopTime

    val shape: String?
        get() = data?.shape

    val stopTimes: ArrayList<StopTime>?
        get() = data?.stopTimes

    class TripStopData {

        @SerializedName("shape")
        var shape: String? = null
            private set

        @SerializedName("stop_times")
        var stopTimes: ArrayList<StopTime>? = null
            private set

        @SerializedName("nearest_stop")
        var nearestStop: Stop? = null
            private set

        @SerializedName("nearest_stoptime")
        var nearestStopTime: StopTime? = null
            private set

    }

    override fun afterRead() {
        super.afterRead()

        val stop = stop
        if (stop != null) {
            stopTimes?.let {
                // The loop never breaks, so the last matching index wins; matches at 2 and 5 give
                // 5.
                for (i in it.indices){
                    val st = it[i]
                    if (st.getStop()?.id == stop.id){
                        tripIndex = i
                    }
                }
            }
        }
    }
}
