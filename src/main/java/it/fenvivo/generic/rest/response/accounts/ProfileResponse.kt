/*
 * Response whose data field holds the account details of the profile.
 */
package it.fenvivo.generic.rest.response.accounts

import it.fenvivo.generic.rest.response.base.Response
import unnamed.AccountDetails
import com.google.gson.annotations.SerializedName

class ProfileResponse : Response() {

    @SerializedName("data")
    var data: AccountDetails? = null

}
