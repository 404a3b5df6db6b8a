// Stand-in for org.xms.g.location.SettingsClient (location adapter layer): every settings check is satisfied.
package org.xms.g.location;

import org.xms.g.tasks.Task;

public final class SettingsClient {
    SettingsClient() {
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        // Always succeeds, unlike the library, even with location turned off.
        return Task.forResult(new LocationSettingsResponse());
    }
}
