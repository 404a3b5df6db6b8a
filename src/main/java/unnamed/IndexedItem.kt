/*
 * Declares a mutable index and an optional holder that items expose.
 */
package unnamed

interface IndexedItem {
    var index: Int
    var holder: ItemHolder<*>?

}
