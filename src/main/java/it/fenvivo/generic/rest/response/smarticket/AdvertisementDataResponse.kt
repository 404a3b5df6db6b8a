/*
 * Holds the single Advertisement Gson reads from the "data" key, null when that key is missing.
 */
package it.fenvivo.generic.rest.response.smarticket

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.Response
import unnamed.Advertisement

class AdvertisementDataResponse : Response() {
    @SerializedName("data")
    var advertisementData: Advertisement? = null
        private set

}
