// Stands in for the coroutine scheduler's diagnostics hook called before a parked thread is woken; records nothing.
package unnamed

object Diagnostics {
    fun recordUnpark() {}
}
