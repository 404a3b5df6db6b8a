/*
 * A plain holder. page starts at 1, and hasMorePages stays false until the sender sets it.
 */
package unnamed

/** Sticky event with the last page of purchases read, for the active and expired lists. */
class PurchasesEvent {
    var page: Int = 1
    var validPurchases: ArrayList<Purchase>? = null
    var expiredPurchases: ArrayList<Purchase>? = null
    var hasMorePages: Boolean = false
}
