package unnamed

/**
 * Only origin and destination are carried over; any other search parameters are dropped.
 */
fun TripSearchParams.toTripRequest(): TripQuery {
    return TripQuery(
        origin = this.origin,
        destination = getDestination()
    )
}
