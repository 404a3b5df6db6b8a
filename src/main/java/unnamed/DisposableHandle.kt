/*
 * Internal contract with one method, reload, taking and returning nothing.
 */
package unnamed

internal interface DisposableHandle {
    fun reload()
}
