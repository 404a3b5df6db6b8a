/*
 * Holds an account's name and merchant id, which Gson fills from JSON fields.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class AccountInfo {
    @SerializedName("name")
    private var name: String? = null

    @SerializedName("merchant_id")
    private var merchantId: String? = null
}
