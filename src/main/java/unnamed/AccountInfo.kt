package unnamed

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Fields are filled from the JSON keys "name" and "merchant_id".
 */
class AccountInfo {
    @JsonKey("name")
    private var name: String? = null

    @JsonKey("merchant_id")
    private var merchantId: String? = null
}
