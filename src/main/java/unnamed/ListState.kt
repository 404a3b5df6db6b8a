package unnamed

interface ListState {
    /**
     * Exposes the current item list and whether the state is active.
     */
    fun getItemList(): ItemList

    fun isActive(): Boolean
}
