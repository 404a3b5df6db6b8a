/*
 * Paged list reply whose results array Gson fills with Reward items, null when the field is
 * missing.
 */
package it.fenvivo.generic.rest.response.fut

import it.fenvivo.generic.rest.response.base.BaseListResponse
import unnamed.Reward
import com.google.gson.annotations.SerializedName

class PrizesListResponse : BaseListResponse() {

    @SerializedName("results")
    val results: ArrayList<Reward>? = null
}
