package unnamed


/**
 * Holds one WorkGenerationalId whose reference is fixed at construction.
 */
class IdWrapper(id: WorkGenerationalId) {
    private final val wrappedId: WorkGenerationalId

    init {
        this.wrappedId = id
    }

    final fun getWrappedId(): WorkGenerationalId {
        return this.wrappedId
    }
}
