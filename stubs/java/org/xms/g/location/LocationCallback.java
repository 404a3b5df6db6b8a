// Stand-in for org.xms.g.location.LocationCallback (location adapter layer): receives location updates.
package org.xms.g.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
