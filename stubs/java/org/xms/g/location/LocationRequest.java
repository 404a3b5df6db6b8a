// Stand-in for org.xms.g.location.LocationRequest (location adapter layer): how often updates are wanted.
package org.xms.g.location;

public final class LocationRequest {
    long interval = 3600000L;
    long fastestInterval = 600000L;
    int priority = 102;

    private LocationRequest() {
    }

    /** A new request. */
    public static LocationRequest c() {
        return new LocationRequest();
    }

    /** PRIORITY_HIGH_ACCURACY. */
    public static int e() {
        return 100;
    }

    /** Sets the fastest interval, in ms. */
    public LocationRequest f(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Sets the interval, in ms. */
    public LocationRequest g(long millis) {
        // This keeps fastestInterval unchanged; the library sets it to interval/6 unless it was
        // set.
        interval = millis;
        return this;
    }

    /** Sets the priority. */
    public LocationRequest h(int priority) {
        this.priority = priority;
        return this;
    }
}
