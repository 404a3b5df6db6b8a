/*
 * Registration response whose data object holds a message and user details; message3 exposes only
 * the message and gives null when data is missing.
 */
package it.fenvivo.generic.rest.response.accounts

import it.fenvivo.generic.rest.response.base.Response
import unnamed.AccountDetails
import com.google.gson.annotations.SerializedName

class RegisterResponse : Response() {

    @SerializedName("data")
    private var data: RegisterData? = null

    val message3: String?
        get() = if (data != null) data!!.message else null

    class RegisterData {
        @SerializedName("message")
        var message: String? = null

        @SerializedName("user")
        private var user: AccountDetails? = null
    }

}
