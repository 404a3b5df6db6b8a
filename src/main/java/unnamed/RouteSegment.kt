/*
 * Mutable model of one route segment, built either from a planner leg or from a trip plus its stop
 * times. The boolean flags form a selection state. Setting primarySelected clears
 * secondarySelected. Setting secondarySelected clears primary and every avoid or prefer flag.
 * Setting any avoid or prefer flag turns primary on. hasSchedule and confirmed only change once
 * their prerequisites are true, so callers must set hasDetails, then hasSchedule, then confirmed.
 */
package unnamed

import org.xms.g.maps.model.LatLng
import unnamed.ItineraryLeg as Leg

class RouteSegment {

    val points: ArrayList<LatLng>
    var mode: String?
    var durationSeconds: Int?
    var tripId: String?
    var routeId: String?
    var startStop: RouteStopTime?
    var endStop: RouteStopTime?
    var stopTimes: ArrayList<StopTime>?
    var agencyName: String?
    var agencyUrl: String?
    var routeShortName: String?
    var routeLongName: String?
    var routeName: String? = null
    var routeHeadsign: String? = null
    var legIndex: Int = 0
    var primarySelected: Boolean = false
        set(value) {
            field = value
            if (value) {
                secondarySelected = false
            }
        }
    var secondarySelected: Boolean = false
        set(value) {
            field = value
            // Each flag here is set to false, and every setter cascades only on true, so clearing
            // them triggers no further setters and cannot recurse back.
            if (value) {
                primarySelected = false
                avoidTolls = false
                avoidHighways = false
                avoidFerries = false
                preferBus = false
                preferTram = false
                preferMetro = false
                preferTrain = false
                preferWalking = false
            }
        }
    var avoidTolls: Boolean = false
        set(value) {
            field = value
            // An avoid or prefer option implies the primary selection. The primary setter already
            // clears secondary, and the false assignment after it cascades nothing, so primary
            // ends true and secondary false.
            if (value) {
                primarySelected = true
                secondarySelected = false
            }
        }
    var avoidHighways: Boolean = false
        set(value) {
            field = value
            if (value) {
                primarySelected = true
                secondarySelected = false
            }
        }
    var avoidFerries: Boolean = false
        set(value) {
            field = value
            if (value) {
                primarySelected = true
                secondarySelected = false
            }
        }
    var preferBus: Boolean = false
        set(value) {
            field = value
            if (value) {
                primarySelected = true
                secondarySelected = false
            }
        }
    var preferTram: Boolean = false
        set(value) {
            field = value
            if (value) {
                primarySelected = true
                secondarySelected = false
            }
        }
    var preferMetro: Boolean = false
        set(value) {
            field = value
            if (value) {
                primarySelected = true
                secondarySelected = false
            }
        }
    var preferTrain: Boolean = false
        set(value) {
            field = value
            if (value) {
                primarySelected = true
                secondarySelected = false
            }
        }
    var preferWalking: Boolean = false
        set(value) {
            field = value
            if (value) {
                primarySelected = true
                secondarySelected = false
            }
        }
    var hasDetails: Boolean = false
    var hasSchedule: Boolean = false
        set(value) {
            // Ignored unless hasDetails is already true; turning hasDetails off later does not
            // reset this field.
            if (hasDetails) {
                field = value
            }
        }
    var confirmed: Boolean = false
        set(value) {
            // Ignored unless hasDetails and hasSchedule are both true at the time of the call.
            if (hasDetails && hasSchedule) {
                field = value
            }
        }

    constructor(leg: Leg) {
        points = arrayListOf()
        durationSeconds = leg.durationSeconds
        mode = leg.mode
        startStop = leg.startStop
        endStop = leg.endStop
        agencyName = leg.agencyName
        routeShortName = leg.routeShortName
        routeLongName = leg.routeLongName
        // The planner's legs carry their end stops, not their stop times or trip id.
        stopTimes = null
        tripId = null
        routeId = leg.route
        // agencyUrl is filled from the leg's agencyId.
        agencyUrl = leg.agencyId
        // The tracker follows the transit legs.
        primarySelected = leg.isTransit
    }

    /**
     * Builds a segment for a known trip. The mode is fixed to BUS, the duration is unknown, and
     * the stop list is copied into a new ArrayList so later changes to the caller's list do not
     * reach it.
     */
    constructor(trip: Trip, stopTimes: ArrayList<StopTime>) {
        points = arrayListOf()
        durationSeconds = null
        mode = "BUS"
        primarySelected = true
        agencyName = trip.route?.agency?.name
        agencyUrl = trip.route?.agency?.agencyId
        routeShortName = trip.route?.shortName
        routeLongName = trip.route?.longName
        this.stopTimes = ArrayList(stopTimes)
        tripId = trip.tripId.toString()
        routeId = trip.route?.routeId
        startStop = null
        endStop = null
    }

    /**
     * Rounds seconds to whole minutes with a floor of 1. Null or anything under 60 gives 1. 150 s
     * gives 2, since the remainder of 30 does not round up. 151 s gives 3.
     */
    fun getDurationMinutes(): Int {
        val secondsInt = durationSeconds ?: 0
        var minuteInt = 1
        if (secondsInt >= 60) {
            minuteInt = secondsInt / 60
            if (secondsInt % 60 > 30) {
                minuteInt += 1
            }
        }
        return minuteInt
    }

    override fun equals(other: Any?): Boolean {
        // Compares only routeName against a Stop2's name or a plain String. A segment with a null
        // or empty routeName equals nothing, not even itself, and two RouteSegments never compare
        // equal.
        if (routeName.isNullOrEmpty())
            return false

        return if (other is Stop2) {
            other.name == routeName
        } else if (other is String) {
            other == routeName
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        // Returns the same value for every instance, so hash-based collections tell segments apart
        // only through equals.
        return 5
    }
}
