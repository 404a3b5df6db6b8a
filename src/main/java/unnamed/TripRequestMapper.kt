package unnamed

import androidx.work.impl.model.WorkSpec
import unnamed.WorkGenerationalId as TripQuery

/**
 * Only origin and destination are carried over; any other search parameters are dropped.
 */
fun WorkSpec.toTripRequest(): TripQuery {
    return TripQuery(
        workSpecId = this.id,
        generation = generation
    )
}
