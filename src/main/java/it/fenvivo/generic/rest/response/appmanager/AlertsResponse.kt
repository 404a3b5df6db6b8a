/*
 * List response whose results field carries the alert push messages, or null when the JSON has
 * none.
 */
package it.fenvivo.generic.rest.response.appmanager

import it.fenvivo.generic.rest.response.base.BaseListResponse
import java.util.ArrayList
import unnamed.PushMessage
import com.google.gson.annotations.SerializedName

class AlertsResponse : BaseListResponse() {

    @SerializedName("results")
    var results: ArrayList<PushMessage>? = null

}
