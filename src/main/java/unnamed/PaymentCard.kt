package unnamed

import com.google.gson.annotations.SerializedName as JsonKey
import java.util.TreeMap

/**
 * Stored payment card. The links map is a TreeMap, so its entries are kept sorted by key.
 */
class PaymentCard {

    @JsonKey("id")
    var cardId: Int? = null

    @JsonKey("merchant")
    var merchant: AccountInfo? = null

    @JsonKey("links")
    var links: TreeMap<String, Link>? = null

    @JsonKey("masked_pan")
    var maskedPan: String = ""

    @JsonKey("expire_date")
    var expireDate: String = ""

    @JsonKey("cardtype")
    var cardType: String = ""

    @JsonKey("payment_method")
    var paymentMethod: String = ""

    class Link {
        @JsonKey("url")
        var url: String = ""
    }
}
