package unnamed

/**
 * Wraps a fixed list; it never reports itself active.
 */
class FixedListState(private val list: ItemList) : ListState {

    override fun getItemList() = list

    override fun isActive() = false

    override fun toString(): String {
        return super.toString()
    }
}
