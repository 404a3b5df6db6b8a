/*
 * Holds the placement of one trip instruction as mutable state that subclasses fill through
 * setters and mark calls. The kind is a single string, so the last mark call wins. Entered and
 * exited are separate flags that only go from false to true, while setInsideBigCircle can set its
 * flag either way.
 */
package unnamed

import it.fenvivo.generic.model.planner.tripassistant.tracker.TrackerLocation

/**
 * Where and at which step of the trip an instruction applies: the stop it is anchored to, the
 * segment(s) it belongs to, what happens there, and how near the last position was.
 */
open class InstructionBase {

    private var trackerLocation: TrackerLocation? = null
    private var stop: String? = null
    private var segment: RouteSegment? = null
    private var nextSegment: RouteSegment? = null
    private var kind: String? = null
    private var entered = false
    private var exited = false
    private var insideBigCircle = false

    constructor()

    /**
     * Copies the placement and the kind but not the entered, exited or circle flags, which start
     * false in the copy.
     */
    constructor(other: InstructionBase) {
        trackerLocation = other.trackerLocation
        stop = other.stop
        segment = other.segment
        nextSegment = other.nextSegment
        kind = other.kind
    }

    val location: TrackerLocation?
        get() = trackerLocation

    val stopId: String?
        get() = stop

    fun setLocation(location: TrackerLocation) {
        trackerLocation = location
    }

    fun setStopId(stopId: String?) {
        stop = stopId
    }

    /**
     * Leaves any earlier next segment in place.
     */
    fun setSegment(segment: RouteSegment) {
        this.segment = segment
    }

    fun setSegments(segment: RouteSegment, next: RouteSegment) {
        this.segment = segment
        nextSegment = next
    }

    fun markBoarding() { kind = "boarding" }
    fun markNextStop() { kind = "next_stop" }
    fun markTransfer() { kind = "transfer" }
    fun markGetOff() { kind = "get_off" }
    fun markWalk() { kind = "walk" }
    fun markEntered() { entered = true }
    fun markExited() { exited = true }

    fun setInsideBigCircle(inside: Boolean) {
        insideBigCircle = inside
    }
}
