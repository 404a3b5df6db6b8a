/*
 * Token response that also carries the converted account's user details.
 */
package it.fenvivo.generic.rest.response.accounts

import unnamed.AccountDetails
import com.google.gson.annotations.SerializedName

class ConvertAccountResponse : TokenResponse() {

    @SerializedName("user")
    var user: AccountDetails? = null

}
