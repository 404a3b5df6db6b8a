/*
 * A request holding two optional Purchase lists, a page starting at 1, and an active flag.
 */
package unnamed

class PlannerState : BaseRequest() {

    var firstItems: List<Purchase>? = null

    var secondItems: List<Purchase>? = null

    var page: Int = 1

    var active: Boolean = false
}
