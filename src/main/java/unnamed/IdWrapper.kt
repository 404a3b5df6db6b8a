package unnamed

import unnamed.WorkGenerationalId as TripQuery

/**
 * Holds one TripQuery whose reference is fixed at construction.
 */
class IdWrapper(id: TripQuery) {
    private final val wrappedId: TripQuery

    init {
        this.wrappedId = id
    }

    final fun getWrappedId(): TripQuery {
        return this.wrappedId
    }
}
