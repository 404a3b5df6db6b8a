// Stand-in for org.xms.g.location.LocationAvailability (location adapter layer).
package org.xms.g.location;

public final class LocationAvailability {
    private final boolean available;

    public LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
