// Stand-in for org.xms.g.location.LocationResult (location adapter layer): the positions of one update.
package org.xms.g.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    public LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /** The newest position, or null. */
    public Location c() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
