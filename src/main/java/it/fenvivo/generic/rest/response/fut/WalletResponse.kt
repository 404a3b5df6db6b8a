/*
 * Reply whose data object Gson maps into a WalletSummary, null when data is absent.
 */
package it.fenvivo.generic.rest.response.fut

import it.fenvivo.generic.rest.response.base.Response
import com.google.gson.annotations.SerializedName
import unnamed.WalletSummary

class WalletResponse : Response() {

    @SerializedName("data")
    val data: WalletSummary? = null
}
