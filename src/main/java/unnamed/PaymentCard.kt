/*
 * Holds a saved payment card read by Gson. Text fields default to empty strings. The links map is
 * a TreeMap, so its entries iterate in key order, and each Link carries one url.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.util.TreeMap

class PaymentCard {

    @SerializedName("id")
    var cardId: Int? = null

    @SerializedName("merchant")
    var merchant: AccountInfo? = null

    @SerializedName("links")
    var links: TreeMap<String, Link>? = null

    @SerializedName("masked_pan")
    var maskedPan: String = ""

    @SerializedName("expire_date")
    var expireDate: String = ""

    @SerializedName("cardtype")
    var cardType: String = ""

    @SerializedName("payment_method")
    var paymentMethod: String = ""

    class Link {
        @SerializedName("url")
        var url: String = ""
    }
}
