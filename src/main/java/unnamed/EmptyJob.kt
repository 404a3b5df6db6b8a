package unnamed

class EmptyJob(private val active: Boolean) : ListState {
    override fun isActive(): Boolean {
        return active
    }

    /**
     * Never has a parent.
     */
    override fun getParent(): ItemList? {
        return null
    }

    override fun toString(): String {
        // Prints "Empty{Active}" or "Empty{New}".
        return "Empty{" + (if (isActive()) "Active" else "New") + '}'
    }
}
