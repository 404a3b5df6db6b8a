// Stand-in for org.xms.g.location.LocationSettingsResponse (location adapter layer): settings are satisfied.
package org.xms.g.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
