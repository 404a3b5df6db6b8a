// Stand-in for org.xms.g.location.FusedLocationProviderClient (location adapter layer): passes on what LocationManager has.
package org.xms.g.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.xms.g.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderClient {
    private static final String FUSED = "fused";
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Sends the newest last known position at once (on looper), then each position the GPS, network
     * or fused provider reports, to callback. Throws SecurityException without the permission.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        List<String> providers = providers();
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onProviderEnabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(true));
            }

            @Override
            public void onProviderDisabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(anyEnabled(providers)));
            }
        };
        Location last = null;
        for (String provider : providers) {
            // Only fastestInterval is used, as LocationManager's minimum time; interval and
            // priority are ignored, unlike the fused provider, which aims for interval and picks
            // sources by priority.
            manager.requestLocationUpdates(provider, request.fastestInterval, 0f, listener, looper);
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getElapsedRealtimeNanos() > last.getElapsedRealtimeNanos())) {
                last = location;
            }
        }
        synchronized (LISTENERS) {
            LISTENERS.put(callback, listener);
        }
        if (last != null) {
            Location first = last;
            new Handler(looper).post(() -> {
                synchronized (LISTENERS) {
                    if (LISTENERS.get(callback) != listener) return;
                }
                listener.onLocationChanged(first);
            });
        }
        return Task.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Task.forResult(null);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        List<String> all = manager.getAllProviders();
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, FUSED}) {
            if (all.contains(provider)) providers.add(provider);
        }
        return providers;
    }

    private boolean anyEnabled(List<String> providers) {
        for (String provider : providers) {
            if (manager.isProviderEnabled(provider)) return true;
        }
        return false;
    }
}
