/*
 * Wraps a LocationAvailability value in an internal CachedResponse subclass that adds nothing
 * else.
 */
package unnamed

import org.xms.g.location.LocationAvailability

internal class LocationAvailabilityState(locationAvailability: LocationAvailability) :
    CachedResponse<LocationAvailability>(locationAvailability)
