/*
 * Gson wrapper holding a single stop under the "stop" key.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.model.infomobile.Stop

class StopInfo {
    @SerializedName("stop")
    var stop: Stop? = null
}
