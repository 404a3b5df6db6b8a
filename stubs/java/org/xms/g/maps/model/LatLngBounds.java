// Stand-in for org.xms.g.maps.model.LatLngBounds (maps adapter layer): a southwest/northeast box.
package org.xms.g.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** Northeast corner. */
    public LatLng e() {
        return northeast;
    }

    /** Southwest corner. */
    public LatLng f() {
        return southwest;
    }
}
