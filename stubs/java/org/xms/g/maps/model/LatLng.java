// Stand-in for org.xms.g.maps.model.LatLng (maps adapter layer): a latitude/longitude pair.
package org.xms.g.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Values are stored as given; the library clamps latitude to ±90 and wraps longitude to
        // ±180.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Latitude. */
    public double c() {
        return latitude;
    }

    /** Longitude. */
    public double d() {
        return longitude;
    }

    /** Equality with another LatLng. */
    public boolean a(Object other) {
        return equals(other);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LatLng)) return false;
        LatLng o = (LatLng) other;
        return Double.compare(latitude, o.latitude) == 0 && Double.compare(longitude, o.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }
}
