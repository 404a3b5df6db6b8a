package unnamed

/**
 * Wraps a location availability result as a cached response.
 */
internal class LocationAvailabilityState(locationAvailability: LocationAvailability) :
    CachedResponse<LocationAvailability>(locationAvailability)
