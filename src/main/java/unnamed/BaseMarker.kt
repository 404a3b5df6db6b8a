/*
 * Defines a map marker type that adds nothing to MapMarker.
 */
package unnamed

class BaseMarker : MapMarker()
