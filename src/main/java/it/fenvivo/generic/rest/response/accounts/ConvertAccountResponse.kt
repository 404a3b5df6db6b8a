package it.fenvivo.generic.rest.response.accounts

import unnamed.AccountDetails
import com.google.gson.annotations.SerializedName as p42

/**
 * Token fields come from TokenResponse, with the account details of the converted user.
 */
class ConvertAccountResponse : TokenResponse() {

    @p42("user")
    var user: AccountDetails? = null

}
