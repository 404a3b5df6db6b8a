/*
 * Reads purchases from "results", and afterRead then splits them by each purchase's
 * purchaseCompleted flag into two new lists.
 */
package it.fenvivo.generic.rest.response.smarticket

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.BaseListResponse
import unnamed.Purchase

/**
 * Response holding a list of purchases
 */
class PurchasesResponse : BaseListResponse {
    /**
     * All the purchases
     */
    @SerializedName("results")
    var purchases: ArrayList<Purchase>? = null
        private set

    var flag: Boolean? = null

    /**
     * Just the pending purchases
     */
    var pendingPurchases: ArrayList<Purchase>? = null

    /**
     * Just the completed purchases
     */
    var completedPurchases: ArrayList<Purchase>? = null

    constructor() {}

    constructor(success: Boolean) : super(success) {}

    public override fun afterRead() {
        super.afterRead()
        // When "results" is missing, the method stops here and leaves both split lists null rather
        // than empty.
        purchases ?: return
        // Only an exact false or true matches, so a purchase whose flag is null goes into neither
        // list. For flags true, false and null, each list gets one purchase and the third is left
        // out.
        pendingPurchases = ArrayList(purchases!!.filter { purchase: Purchase -> purchase.purchaseCompleted == false })
        completedPurchases = ArrayList(purchases!!.filter { purchase: Purchase -> purchase.purchaseCompleted == true })
    }
}
