/*
 * Turns a planned trip into an ordered list of geolocated route instructions and then follows the
 * user along them as location fixes arrive. Either loadItinerary or loadLegs resets state and
 * calls buildIndications, which walks the legs and stores one instruction per boarding,
 * intermediate stop, transfer or arrival point. Each usable fix from onLocationChanged is scanned
 * on a single worker thread against those points, starting from the last reached stop, to detect
 * entering and leaving stop circles. Reached instructions are posted to listeners through a
 * main-thread handler. Results of background tasks arrive through onTaskFinished and update travel
 * record, leg flags and tracking options.
 */
package unnamed

import android.content.Context
import android.location.Location
import android.os.Handler
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.model.planner.tripassistant.tracker.TrackerLocation
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.fut.CreateTravelRecordResponse
import it.fenvivo.generic.rest.response.fut.RegisterPositionResponse
import it.fenvivo.generic.rest.response.fut.StopTransitionResponse
import it.fenvivo.generic.rest.response.fut.UserActivityResponse
import it.fenvivo.generic.services.CloseLegAndTravelRecordIntentService
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Single shared tracker, reachable only through the companion's init and INSTANCE; as a
 * Task.Listener it receives the outcome of background requests keyed by a task tag.
 */
class TrackerManager private constructor(ctx: Context)
    : Task.Listener {

    /**
     * Held weakly, so ctx can turn null once the context is collected; every ctx!! in this class
     * then throws.
     */
    private var contextRef: WeakReference<Context>? = WeakReference(ctx)

    /**
     * The interval fields stay null until applyOptions runs; the getters substitute defaults
     * meanwhile.
     */
    private var minIntervalMs: Long? = null
    private var fastIntervalMs: Long? = null
    private var slowIntervalMs: Long? = null
    private var lastUpdateTime: Long = -1L

    /**
     * Instructions in route order, each carrying the TrackerLocation it triggers at; built by
     * buildIndications and scanned by onLocationChanged from lastStopIndex onward.
     */
    private var indications: ArrayList<RouteInstruction>? = null
    /**
     * Volatile because markPendingStop may be called from another thread than the one delivering
     * locations; onLocationChanged clears it on the next accepted fix.
     */
    @Volatile
    private var pendingStop: Boolean = false
    /**
     * Index in indications of the stop most recently reached, or -1 before any; the location scan
     * starts here, so stops behind it are never rechecked.
     */
    private var lastStopIndex: Int = -1
    /**
     * Null means "not set", which getEnabled reports as true.
     */
    private var enabled: Boolean? = null
    /**
     * Previous fix, used for the distance and elapsed-time filter; it is replaced before that
     * filter decides, so a skipped fix still becomes the reference for the next one.
     */
    private var lastLocation: Location? = null
    private var pendingTasks = ArrayList<LocationSample>()
    private var locationExecutor: ThreadPoolExecutor? = null
    /**
     * Handler() binds to the Looper of the constructing thread, so the instance has to be created
     * on a thread that has one, normally the main thread.
     */
    private var mainHandler = Handler()
    /**
     * Last instruction handed to publishIndication, replayed when a listener is added.
     */
    private var lastIndication: RouteInstruction? = null

    /**
     * Filled by handleUserActivity with the activity id returned for each leg id; it must be
     * non-null there, which createLegs or loadLegs ensure after reset.
     */
    private var activityByLegId: HashMap<String, String>? = null

    /**
     * Set when a travel record creation succeeds and passed on by closeTravelRecord.
     */
    private var travelRecordId: String? = null
    private var sessionId: String? = null

    // Leg ids
    private var legIds: ArrayList<String>? = null
    // Map of legId -> RouteSegment
    private var legsById: LinkedHashMap<String, RouteSegment>? = null

    /**
     * Set by handleUserActivity; getCurrentLeg looks it up in legsById.
     */
    private var currentLegId: String? = null

    private var listeners: ArrayList<IndicationListener>? = null

    /**
     * Resolves the weak reference on every access.
     */
    val ctx: Context?
        get() { return contextRef?.get() }
    /**
     * Defaults of 2000 ms and 5000 ms apply until applyOptions stores server values.
     */
    fun getMinIntervalMs(): Long? { return minIntervalMs ?: 2000L}
    fun getFastIntervalMs(): Long? { return fastIntervalMs ?: 5000L}

    /**
     * With nothing set, tracking counts as enabled, so onLocationChanged processes fixes by
     * default.
     */
    fun getEnabled(): Boolean? {
        return enabled?:true
    }

    /**
     * Subtracts the fix accuracy from the distance, so an imprecise fix counts as closer; e.g. 30
     * m away with 15 m accuracy gives 15, inside the default 20 m small radius.
     */
    private fun isWithinSmallRadius(userLocation: Location, checkLocation: Location): Boolean {
        val distance = userLocation.distanceTo(checkLocation) - userLocation.accuracy;
        return distance <= getSmallRadius()!!
    }

    /**
     * Same test against the big radius; e.g. 60 m away with 15 m accuracy gives 45, inside the
     * default 50 m but outside the 20 m small circle.
     */
    private fun isWithinBigRadius(userLocation: Location, checkLocation: Location): Boolean {
        val distance = userLocation.distanceTo(checkLocation) - userLocation.accuracy;
        return distance <= getBigRadius()!!
    }

    /**
     * These dispatchers call listeners on the calling thread; only dispatchIndication goes through
     * mainHandler, while stop entered and exited are dispatched from the executor thread.
     */
    private fun dispatchIndication(indication: RouteInstruction) {
        listeners?.forEach { l -> l.onIndication(indication) }
    }
    private fun dispatchTrackingUpdated() {
        listeners?.forEach { it.onTrackingUpdated() }
    }

    private fun dispatchStopEntered() {
        listeners?.forEach { it.onStopEntered() }
    }
    private fun dispatchStopExited() {
        listeners?.forEach { it.onStopExited() }
    }

    /**
     * Clears route, progress and session state; currentLegId, lastIndication, legIds and the
     * interval and radius settings are kept, so they carry over to the next load.
     */
    fun reset() {
        indications = null
        pendingStop = false
        lastStopIndex = -1
        enabled = null
        lastLocation = null
        activityByLegId = null
        legsById = null
        resetSession(null)
        listeners = null
    }

    /**
     * Drops the travel record id and replaces the session id, here with null from reset.
     */
    private fun resetSession(sessionId: String?) {
        travelRecordId = null
        this.sessionId = sessionId
    }

    fun setEnabled(m: Boolean?) {
        this.enabled = m
    }

    /**
     * The flag is consumed and cleared by the next fix that passes the accuracy and enabled
     * checks.
     */
    fun markPendingStop() {
        pendingStop = true
    }

    /**
     * Loading always starts from a clean state; the parsed itinerary must have a non-null legs
     * list or this throws.
     */
    fun loadItinerary(itineraryString: String) {
        reset()
        val itinerary: Itinerary = JsonUtils.fromJson(itineraryString, Itinerary::class.java)
        buildIndications(createLegs(itinerary.legs!!))
    }

    /**
     * Builds a one-leg trip from a list of stop times; reset nulls legsById and activityByLegId,
     * so both are recreated here, while legIds survives reset and is created only once.
     */
    fun loadLegs(stopTimes: ArrayList<StopTime>, trip: Trip) {
        reset()
        if (legsById == null) {
            legsById = LinkedHashMap(1)
        }
        if(legIds == null) {
            legIds = ArrayList(1)
        }
        if (activityByLegId == null) {
            activityByLegId = HashMap(1)
        }
        // The single leg always gets id "leg-0", matching the first id createLegs would assign.
        val legId = "leg-0"

        // One segment is kept in legsById for lookups and leg status flags, a second one built
        // from the same trip and stop times goes to buildIndications.
        var legSegment = RouteSegment(trip, stopTimes)
        legSegment.legIndex = 0
        legSegment.routeName = legId
        this.legsById!![legId] = legSegment

        legSegment = RouteSegment(trip, stopTimes)
        legSegment.legIndex = 0
        legSegment.routeName = legId
        buildIndications(arrayListOf(legSegment))
    }

    /**
     * Consumes legs from the front and appends instructions at indicationAdded, which equals the
     * list size because reset cleared it. Example: one transit leg with stops A, B, C yields
     * boarding at A in the opening block, then the loop on the same leg gives "next stop" at B and
     * "destination reached" at C, three instructions at indexes 0 to 2.
     */
    private fun buildIndications(legs: ArrayList<RouteSegment>) {
        if (legs.size == 0) {
            return
        }

        var indicationAdded = 0
        var transitStarted = false

        val currentLeg = legs.get(0)
        // A transit first leg stays at the head of legs, so the loop below processes it again with
        // its remaining stop times.
        if (currentLeg.primarySelected) {
            var boardingStop: Stop?
            var exitStop: Stop?  // stop while exiting the route
            if(!currentLeg.stopTimes.isNullOrEmpty()) {
                // take boarding and exiting Stops
                val stopTimes = currentLeg.stopTimes!!
                // The boarding stop is removed from the list, so the loop starts from the second
                // stop; exitStop is the stop right after it, or null with a single stop time.
                boardingStop = stopTimes.removeAt(0).getStop()
                exitStop = stopTimes.getOrNull(0)?.getStop()
            } else {
                //build stops
                currentLeg.startStop!!.let {
                    boardingStop = Stop()
                    boardingStop!!.name = it.name
                    boardingStop!!.lat = it.latitude
                    boardingStop!!.lon = it.longitude
                    boardingStop!!.code = it.stopCode
                    boardingStop!!.stopId = it.stopId
                }
                currentLeg.endStop!!.let {
                    exitStop = Stop()
                    exitStop!!.name = it.name
                    exitStop!!.lat = it.latitude
                    exitStop!!.lon = it.longitude
                    exitStop!!.code = it.stopCode
                    exitStop!!.stopId = it.stopId
                }
            }
            // The boarding text is published at once, before any location is checked, so listeners
            // see it as soon as the route loads.
            publishIndication(RouteInstruction.boardVehicle(ctx!!,
                    currentLeg.routeLongName ?: currentLeg.routeShortName,
                    currentLeg.agencyName, exitStop?.name))
            // A boarding stop lacking coordinates throws here.
            val boardingLat = boardingStop!!.lat!!
            val boardingLon = boardingStop!!.lon!!
            // A separate instance is stored for the boarding location, so the published one and
            // the tracked one are distinct objects.
            val indication = RouteInstruction.boardVehicle(ctx!!,
                    currentLeg.routeLongName ?: currentLeg.routeShortName,
                    currentLeg.agencyName, exitStop?.name)
            indication.markBoarding()
            indication.setStopId(boardingStop!!.stopId)
            indication.setSegment(currentLeg)
            // Setting transitStarted keeps the loop from adding a second boarding instruction for
            // this leg.
            addIndication(indicationAdded, boardingLat, boardingLon, indication)
            ++indicationAdded
            transitStarted = true
        } else {
            // not a transit leg, remove it from the others
            legs.removeAt(0)
            // A walk-only trip produces the walking text and a single get-off instruction at the
            // walk's end stop, whose coordinates must be present.
            if (legs.isEmpty()) {
                // only Walking action
                val walkText = ctx!!.getString(R.string.walk_for_x_min,
                                    currentLeg.getDurationMinutes())
                publishIndication(RouteInstruction.plainInstruction(walkText))
                addIndication(indicationAdded, currentLeg.endStop?.latitude!!,
                        currentLeg.endStop?.longitude!!,
                        RouteInstruction.getOffVehicle(ctx!!))
            } else {
                val nextLeg: RouteSegment = legs[0]
                // If the walk leads to a transit leg, the user is told where to board; the loop
                // then adds that leg's boarding instruction because transitStarted is still false.
                if (nextLeg.primarySelected) {
                    val takeStop =
                            if (!nextLeg.stopTimes.isNullOrEmpty()) {
                                nextLeg.stopTimes!![0].getStop()
                            } else {
                                nextLeg.startStop!!.let {
                                    val s = Stop()
                                    s.name = it.name
                                    s.lat = it.latitude
                                    s.lon = it.longitude
                                    s.code = it.stopCode
                                    s.stopId = it.stopId
                                    s
                                }
                            }

                    val nextNextName =  nextLeg.routeLongName ?: nextLeg.routeShortName
                    val agencyName =  nextLeg.agencyName
                    // announce the vehicle to board
                    publishIndication(RouteInstruction.walkThenBoard(takeStop?.name,
                            nextNextName, agencyName, ctx!!))
                }
            }
        }

        // build all intermediary indications based on stops
        while (legs.size > 0) {
            // Legs that are not transit are skipped here; they only shape the transfer or walk
            // text of the transit leg before them.
            val currentRoute: RouteSegment = legs.removeAt(0)
            if (!currentRoute.primarySelected) {
                continue
            }

            if (!currentRoute.stopTimes.isNullOrEmpty()) {
                val stopTimes = currentRoute.stopTimes!!

                // The bound is fixed before the loop removes stops, so each of the original stop
                // times is visited exactly once.
                val maxIteration = stopTimes.size
                var count = 0
                while (count < maxIteration) {
                    // Each stop is taken off the front; the remaining size tells whether this is
                    // the last stop of the leg.
                    val currentStop = stopTimes.removeAt(0).getStop()

                    // Stops that still have a successor get a boarding or next-stop instruction
                    // pointing at that successor.
                    if (stopTimes.size > 0) {
                        val nextStop = stopTimes[0].getStop()
                        val lat = currentStop!!.lat!!
                        val lon = currentStop.lon!!

                        val indication: RouteInstruction
                        // Only the first stop of a leg that was not boarded in the opening block
                        // becomes a boarding point.
                        if (count == 0 && !transitStarted) {
                            indication = RouteInstruction.boardVehicle(ctx!!,
                                    currentRoute.routeLongName ?: currentRoute.routeShortName,
                                    currentRoute.agencyName, nextStop?.name)
                            indication.markBoarding()
                            indication.setSegment(currentRoute)
                            indication.setStopId(currentStop.stopId)

                        } else {
                            // When one stop remains, the instruction is the one announcing the
                            // final stop of this leg.
                            if (stopTimes.size == 1) {
                                // next stop is the last one of this leg
                                indication = RouteInstruction.nextStop(ctx!!,
                                        nextStop?.name, currentStop.name,
                                        currentRoute.routeLongName ?: currentRoute.routeShortName)
                                indication.markNextStop()
                                indication.setStopId(currentStop.stopId)
                                indication.setSegment(currentRoute)
                            } else {
                                indication = RouteInstruction.nextStopAtStop(ctx!!,
                                        nextStop?.name, currentStop.name,
                                        currentRoute.routeLongName ?: currentRoute.routeShortName)
                                indication.markNextStop()
                                indication.setSegment(currentRoute)
                                indication.setStopId(currentStop.stopId)
                            }
                        }
                        addIndication(indicationAdded, lat, lon, indication)
                        ++indicationAdded
                        transitStarted = false
                    } else {
                        // last stop of this leg
                        if (legs.size > 0) {
                            // At the last stop of a leg the next leg decides the text: transit
                            // means transfer, otherwise walking.
                            val nextRoute = legs[0]
                            val indication: RouteInstruction
                            if (nextRoute.primarySelected) {
                                indication = RouteInstruction.transfer(currentStop?.name,
                                        currentRoute.routeLongName,
                                        nextRoute.routeLongName ?: nextRoute.routeShortName,
                                        nextRoute.agencyName, ctx!!)
                                indication.setStopId(currentStop?.stopId)
                                indication.markTransfer()
                                indication.setSegments(currentRoute, nextRoute)
                            } else {
                                // For transit, then walk, then transit with stop times, the user
                                // is sent to the first stop of the leg after the walk.
                                val followingRoute = legs.getOrNull(1)
                                if (followingRoute != null && followingRoute.primarySelected
                                        && !followingRoute.stopTimes.isNullOrEmpty()) {
                                    // walk to the boarding stop of the following transit leg
                                    val takeStop = followingRoute.stopTimes!![0].getStop()
                                    indication = RouteInstruction.walkToStop(ctx!!,
                                            takeStop?.name,
                                            followingRoute.routeLongName ?: followingRoute.routeShortName,
                                            followingRoute.agencyName)
                                    indication.markGetOff()
                                    indication.setStopId(currentStop?.stopId)
                                    indication.setSegment(currentRoute)
                                } else {
                                    // Otherwise the walk duration comes from the non-transit leg
                                    // that follows.
                                    indication = RouteInstruction.getOffAndWalk(currentStop?.name,
                                            currentRoute.routeLongName,
                                            ctx!!.getString(R.string.walk_for_x_min,
                                                    nextRoute.getDurationMinutes()), ctx!!)
                                    indication.markGetOff()
                                    indication.setStopId(currentStop?.stopId)
                                    indication.setSegment(currentRoute)
                                }
                            }
                            // Every last-stop branch needs the stop coordinates to be present or
                            // this throws.
                            addIndication(indicationAdded,
                                    currentStop!!.lat!!, currentStop.lon!!, indication)
                        } else {
                            // last leg
                            val lat = currentStop!!.lat!!
                            // With no legs left, the last stop of the last leg is the destination.
                            val lon = currentStop.lon!!
                            val indication = RouteInstruction.destinationReached(ctx!!)
                            indication.markGetOff()
                            indication.setStopId(currentStop.stopId)
                            indication.setSegment(currentRoute)
                            addIndication(indicationAdded, lat, lon, indication)
                        }
                        // Counted once for whichever last-stop instruction was added.
                        ++indicationAdded
                    }
                    ++count
                }
            } else {
                // leg without stop times: board at its start stop, then transfer, walk or get off at its end stop
                val startStop = currentRoute.startStop
                val endStop = currentRoute.endStop

                // Legs lacking either end stop produce no instructions.
                if (startStop == null || endStop == null) {
                    continue
                }

                // Boarding at the start stop is added unless the opening block already did it for
                // this leg.
                if (!transitStarted) {
                    val indication: RouteInstruction =
                            RouteInstruction.boardVehicle(ctx!!,
                                    currentRoute.routeLongName ?: currentRoute.routeShortName,
                                    currentRoute.agencyName, endStop!!.name)

                    indication.markBoarding()
                    indication.setStopId(startStop!!.stopId)
                    indication.setSegment(currentRoute)

                    addIndication(indicationAdded, startStop!!.latitude!!, startStop!!.longitude!!,
                            indication)
                    ++indicationAdded
                }
                // Tracks whether a transfer already closed this leg, so a get-off instruction is
                // not added as well.
                var transitComplete = false
                if (legs.size > 0) {
                    val nextRoute: RouteSegment = legs[0]
                    // A following transit leg turns this leg's end into a transfer point.
                    if (nextRoute.primarySelected) {
                        transitComplete = true
                        // push transition indication
                        val indication: RouteInstruction = RouteInstruction.transfer(
                                endStop.name, currentRoute.routeLongName,
                                nextRoute.routeLongName ?: nextRoute.routeShortName,
                                nextRoute.agencyName, ctx!!)

                        indication.markTransfer()
                        indication.setStopId(endStop!!.stopId)
                        indication.setSegments(currentRoute, nextRoute)

                        addIndication(indicationAdded,
                                endStop.latitude!!, endStop.longitude!!, indication)
                        ++indicationAdded
                        transitStarted = false
                    }
                }

                // Without a transfer, the leg ends with walking if more legs follow, or with
                // getting off on the last leg.
                if (!transitComplete) {
                    var indication: RouteInstruction
                    if (legs.size > 0) {
                        // the next leg is not a transit leg: get off and walk
                        val nextRoute = legs[0]
                        indication =
                                RouteInstruction.getOffAndWalk(endStop!!.name,
                                        currentRoute.routeLongName,
                                        ctx!!.getString(R.string.walk_for_x_min,
                                                nextRoute.getDurationMinutes()), ctx!!)

                        indication.markWalk()
                        indication.setStopId(endStop.stopId)
                        indication.setSegment(currentRoute)

                        addIndication(indicationAdded,
                                endStop.latitude!!, endStop.longitude!!, indication)
                    } else {
                        // last leg
                        indication = RouteInstruction.getOffVehicle(ctx!!)
                        // Last leg with start and end stops only: the get-off point is its end
                        // stop.
                        indication.setStopId(endStop!!.stopId)
                        indication.setSegment(currentRoute)
                        indication.markGetOff()
                        addIndication(indicationAdded,
                                endStop.latitude!!, endStop.longitude!!, indication)

                    }
                    ++indicationAdded
                    transitStarted = false
                }
            }
        }
    }

    /**
     * Returns one segment per itinerary leg for buildIndications and stores a second segment per
     * leg in legsById under ids "leg-0", "leg-1" and so on; an empty input returns an empty list
     * and leaves the maps untouched.
     */
    private fun createLegs(legsToInit: List<ItineraryLeg>): ArrayList<RouteSegment> {
        val legs = ArrayList<RouteSegment>(legsToInit.size)
        if (legsToInit.isNotEmpty()) {
            if(legsById == null) {
                legsById = LinkedHashMap(legsToInit.size)
            }
            if(legIds == null) {
                legIds = ArrayList(legsToInit.size)
            }

            activityByLegId = HashMap<String, String>(legsToInit.size)
            var index = 0
            legsToInit.forEach { l ->
                val legId = "leg-${index++}"
                // The template already incremented index, so index - 1 is this leg's position;
                // e.g. the first leg gets "leg-0" and legIndex 0.
                val primary = RouteSegment(l)
                primary.legIndex = index - 1
                primary.routeName = legId
                legs.add(primary)

                // Kept apart from the primary so buildIndications consuming stop times of the
                // primary does not reach this copy through its own list handling.
                val secondary = RouteSegment(l)
                secondary.legIndex = index - 1
                secondary.routeName = legId
                this.legsById!![legId] = secondary
            }
        }
        return legs
    }

    /**
     * Routes each finished task to its handler by tag; unknown tags are ignored, and every handler
     * does nothing unless the response reports success.
     */
    override fun onTaskFinished(taskTag: String, response: Response?) {
        when (taskTag) {
            "g2oxA9R" -> handleStopTransition(response)
            "jtv1esU8" -> handleStopTransitionUpdate(response)
            "6uYTDt9" -> handleLegCompleted(response)
            "v6H" -> handleUserActivity(response)
            "pVvF" -> handleRegisterPosition(response)
            "zMrbj9sK" -> handleTravelRecordCreated(response)
            "0pcZvd2j" -> handleLegCancelled(response)
            "RCE7hSC" -> handleLegBoarded(response)
        }
    }

    /**
     * A successful creation keeps the record id for closeTravelRecord.
     */
    private fun handleTravelRecordCreated(response: Response?) {
        if (response?.isSuccess() == true) {
            val travelRec = (response as CreateTravelRecordResponse).data
            travelRecordId = travelRec?.id
        }
    }

    /**
     * Records the activity id for the leg, makes that leg current and stores the id in its
     * routeHeadsign, which closeTravelRecord later sends.
     */
    private fun handleUserActivity(response: Response?) {
        if (response?.isSuccess() == true) {
            val routeAndActivityId: UserActivityResponse = response as UserActivityResponse
            val id = routeAndActivityId.travelId
            val activityData = routeAndActivityId.data
            val activityId = activityData?.id
            // Throws if the response lacks a leg id or activity id, or if no itinerary was loaded
            // since reset.
            activityByLegId!![id!!] = activityId!!
            currentLegId = id
            // Both updates target the copy stored in legsById, not the segment buildIndications
            // consumed.
            getLegById(id)?.let {
                l -> l.routeHeadsign = activityId
            }
            getLegById(id)?.let {
                l -> l.hasDetails = true
            }
        }
    }

    /**
     * Wraps the coordinates in a TrackerLocation attached to the instruction and inserts it at the
     * given position; callers pass the current size, so it appends.
     */
    private fun addIndication(index: Int, lat: Double, lon: Double, indication: RouteInstruction) {
        if (indications == null) {
            indications = ArrayList()
        }
        val loc = TrackerLocation("")
        loc.latitude = lat
        loc.longitude = lon

        indication.setLocation(loc)
        indications!!.add(index, indication)
    }

    /**
     * Returns null after reset or for an unknown id.
     */
    fun getLegById(legId: String?): RouteSegment? {
        return legsById?.get(legId)
    }

    /**
     * Null until handleUserActivity has set a current leg.
     */
    fun getCurrentLeg(): RouteSegment? {
        return legsById?.get(currentLegId)
    }

    /**
     * The class object serves as the lock here and in publishIndication; the replay goes through
     * publishIndication, so every registered listener receives the last instruction again, not
     * only the new one.
     */
    fun addListener(listener: IndicationListener) {
        synchronized(IndicationListener::class.java) {
            if(listeners == null) {
                listeners = ArrayList()
            }
            listeners!!.add(listener)
            // Deliver the last published indication to the new listener
            if (lastIndication != null) {
                publishIndication(lastIndication!!)
            }
        }
    }

    /**
     * Filters the fix, then scans instruction points on the worker thread to update stop entry and
     * exit and publish the reached stop.
     */
    fun onLocationChanged(location: Location) {
        // Ignore unusable fixes
        Logger.log("TrackerManager", "New location: $location")

        // Fixes without accuracy or worse than 100 m are dropped before any state changes.
        if (!location.hasAccuracy()
                || location.accuracy > 100f) return

        val enabledNow = getEnabled()!!
        if (!enabledNow) return

        // The pending flag is cleared here whatever happens to the rest of the fix.
        val wasPendingStop = pendingStop
        if (pendingStop) {
            pendingStop = false
        }

        // On the first fix lastLocation is null, so distance is null and the fix is never skipped.
        val distance = computeDistance(location, lastLocation)
        val elapsed = location.time - (lastLocation?.time ?: 0L)

        // A fix that moved under 0.5 m within 500 ms of the previous one is dropped; e.g. 0.3 m
        // after 400 ms is skipped, 0.3 m after 600 ms is processed.
        lastLocation = location

        // Skip fixes that barely moved shortly after the previous one
        if (distance != null && distance < 0.5 && elapsed <= 500L)
            return

        // Runs on the single worker thread, so scans happen one at a time in arrival order.
        submitTask {
            var publishExit = false
            val indSize = indications?.size?:0
            val len = indSize
            val toPublish = ArrayList<InstructionBase?>()

            var reached = false
            // Scanning starts at the last reached stop, or at the first instruction before any.
            var index: Int = if (lastStopIndex > -1) lastStopIndex else 0

            // Each instruction must have a location, which addIndication always attaches.
            while (index < len) {
                val tl = indications!![index].location!!

                val currentBigCircle = isWithinBigRadius(location, tl)
                val currentSmallCircle = isWithinSmallRadius(location, tl)

                // For the current stop, leaving its small circle while isActive is false
                // dispatches stop exited once and sets the flag, so later fixes do not repeat it.
                if (index == lastStopIndex) {
                    // Current stop: detect leaving its small circle, or note it is still near or reached
                    publishExit = !currentSmallCircle && !tl.isActive

                    if (publishExit) {
                        tl.updateActive(true)
                        dispatchStopExited()
                        Logger.log("TrackerManager", "Exited from stop, radius ${getSmallRadius()} meters")
                    }

                    // A copy of the current stop's instruction is marked exited or entered and
                    // flagged with its big-circle state.
                    if (publishExit || currentBigCircle || currentSmallCircle) {
                        // build a RouteInstruction, copy from the indication object at index
                        val bridge: InstructionBase = RouteInstruction(indications!![lastStopIndex])
                        if (publishExit) {
                            bridge.markExited()
                        } else if (currentSmallCircle) {
                            bridge.markEntered()
                        }

                        bridge.setInsideBigCircle(currentBigCircle)
                        toPublish.add(bridge)
                    }
                } else {
                    var publishEnter  = false
                    // Entering a stop's big circle dispatches stop entered the first time only,
                    // tracked by isEnabled on its location.
                    if(currentBigCircle) {
                        // enter big circle, check if we enter small circle
                        Logger.log("TrackerManager", "Stop big circle entered, radius ${getBigRadius()} meters")

                        if (!tl.isEnabled) {
                            dispatchStopEntered()
                            tl.isEnabled = true
                        }

                        if(currentSmallCircle) {
                            // The first later stop whose small circle contains the fix becomes
                            // lastStopIndex; e.g. with lastStopIndex 2 and the fix inside stop 4's
                            // small circle, lastStopIndex becomes 4.
                            if(!reached) {
                                // we reached our stop
                                lastStopIndex = index
                                tl.allowed = true
                                Logger.log("TrackerManager", "Stop reached, radius ${getSmallRadius()} meters")
                                reached = true
                            }
                            publishEnter = true
                        } else {
                            // Once a stop is reached, the next stop whose big circle holds the fix
                            // but not its small circle ends the scan.
                            if(reached) {
                                // we no longer reach our stop
                                break
                            }
                        }
                    }

                    // A copy of the instruction is made for every later stop inside its big
                    // circle.
                    if (publishEnter || currentBigCircle) {

                        // build a RouteInstruction, copy from the indication object at index
                        val bridge = RouteInstruction(indications!![index])
                        if(publishEnter) {
                            bridge.markEntered()
                        }

                        bridge.setInsideBigCircle(currentBigCircle)
                        toPublish.add(bridge)
                    }
                }
                ++index
            }

            // Only a newly reached stop is published to listeners, using the stored instruction
            // rather than a copy.
            if (reached) {
                publishIndication(indications!![lastStopIndex])
            }
        }
    }

    /**
     * Stores the instruction and posts dispatch to the handler's thread, so listeners get
     * onIndication there regardless of the calling thread.
     */
    private fun publishIndication(indication: RouteInstruction) {
        // Remember the indication so that listeners added later receive it
        lastIndication = indication

        // Listeners are notified through the handler
        synchronized(IndicationListener::class.java) {
            mainHandler.post {
                dispatchIndication(indication)
            }
        }
    }

    /**
     * Distance in metres as a Double, or null when there is no previous fix.
     */
    fun computeDistance(location: Location, previousLocation: Location?) : Double? {
        return previousLocation?.distanceTo(location)?.toDouble()
    }

    /**
     * These three handlers apply server options when a successful response carries them.
     */
    private fun handleRegisterPosition(response: Response?) {
        if(response?.isSuccess() == true) {
            val registerResponse = response as RegisterPositionResponse
            if(registerResponse.hasOptions) {
                applyOptions(registerResponse.options!!)
            }
        }

    }

    private fun handleStopTransitionUpdate(response: Response?) {
        if(response?.isSuccess() == true) {
            val registerResponse = response as StopTransitionResponse
            if(registerResponse.hasOptions) {
                applyOptions(registerResponse.options!!)
            }
        }

    }

    private fun handleStopTransition(response: Response?) {
        if(response?.isSuccess() == true) {
            val registerResponse = response as StopTransitionResponse
            if(registerResponse.hasOptions) {
                applyOptions(registerResponse.options!!)
            }
        }
    }

    /**
     * Radii fall back to 20 m and 50 m; each interval option is read as a rate and turned into
     * milliseconds by taking 1/value, truncating to whole seconds and multiplying by 1000. E.g.
     * 0.5 gives 2 s, so 2000 ms; 2 gives 0.5, truncated to 0, so 0 ms.
     */
    private fun applyOptions(options: TrackerOptions) {
        smallCircleRadius = options.smallRadius?.toFloat()?:20f
        bigCircleRadius = options.bigRadius?.toFloat()?:50f
        fastIntervalMs = options.fastInterval?.let {
            val sec = 1/it.toDouble()
            (sec.toLong()*1000)
        }?:5000
        minIntervalMs = options.minInterval?.let {
            val sec = 1/it.toDouble()
            (sec.toLong()*1000)
        }?:2000
        slowIntervalMs = options.slowInterval?.let {
            val sec = 1/it.toDouble()
            (sec.toLong()*1000)
        }?:5000

        // Listeners are notified so they can read the new intervals and radii.
        dispatchTrackingUpdated()
    }

    /**
     * Successful boarding marks the stored leg as having a schedule.
     */
    private fun handleLegBoarded(response: Response?) {
        if (response?.isSuccess() == true) {
            val leg = response as UserActivityResponse
            getLegById(leg.travelId)?.let {
                l -> l.hasSchedule = true
            }
        }
    }

    /**
     * A completed leg gets both the details and schedule flags.
     */
    private fun handleLegCompleted(response: Response?) {
        if (response?.isSuccess() == true) {
            val leg = response as UserActivityResponse
            val legId = leg.travelId
            getLegById(legId)?.let {
                l -> l.hasDetails = true
            }
            getLegById(legId)?.let {
                l -> l.hasSchedule = true
            }
        }
    }

    /**
     * A successful cancellation sets the stored leg's confirmed flag.
     */
    private fun handleLegCancelled(response: Response?) {
        if (response?.isSuccess() == true) {
            val leg = response as UserActivityResponse
            getLegById(leg.travelId)?.let {
                l -> l.confirmed = true
            }
        }
    }

    /**
     * Hands the travel record id and current leg's activity id to the closing service, then clears
     * state and drops the singleton, so INSTANCE throws until init is called again.
     */
    fun closeTravelRecord() {
        CloseLegAndTravelRecordIntentService.enqueue(ctx!!, travelRecordId,
                getCurrentLeg()?.routeHeadsign)
        reset()
        instance = null
    }

    companion object {
        /**
         * Shared by every instance and left untouched by reset; null means the 20 m and 50 m
         * defaults apply.
         */
        internal var smallCircleRadius: Float? = null
        internal var bigCircleRadius: Float? = null

        /**
         * Cleared by closeTravelRecord.
         */
        private var instance: TrackerManager? = null

        fun getSmallRadius(): Float? {
            return smallCircleRadius?:20f
        }

        fun getBigRadius(): Float? {
            return bigCircleRadius?:50f
        }

        /**
         * Double-checked creation under the companion lock; calls after the first keep the
         * existing instance and ignore the given context.
         */
        fun init(ctx: Context) {

            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = TrackerManager(ctx)
                    }
                }
            }
        }

        /**
         * Read under the same lock as init.
         */
        val isInitialized: Boolean
            get() = synchronized(this) { instance != null }

        /**
         * Throws IllegalStateException when init has not been called or after closeTravelRecord.
         */
        val INSTANCE: TrackerManager
            get() {
                if (instance == null) {
                    synchronized(this) {
                        if (instance == null) {
                            throw IllegalStateException(
                                    "TrackerManager not initialized, please call init!!")
                        }
                    }
                }
                return instance!!
            }
    }

    /**
     * The Callable wrapper lets the lambda's result come back through the Future.
     */
    fun <T> submitTask(task: () -> T): Future<T> = getLocationExecutor().submit(Callable { task() })

    /**
     * Created lazily under a lock on the ThreadPoolExecutor class object.
     */
    private fun getLocationExecutor(): ThreadPoolExecutor {
        if (locationExecutor == null) {
            synchronized(ThreadPoolExecutor::class.java) {
                if (locationExecutor == null) {
                    // One thread with a queue of 50 waiting tasks; under the default rejection
                    // policy a submission beyond that throws RejectedExecutionException.
                    locationExecutor = ThreadPoolExecutor(
                            1, 1, 10L, TimeUnit.SECONDS,
                            LinkedBlockingQueue(50))
                }
            }
        }
        return locationExecutor!!
    }

    /**
     * onIndication arrives on the handler's thread; onStopEntered and onStopExited arrive on the
     * worker thread; onTrackingUpdated arrives on whichever thread delivered the task result.
     */
    interface IndicationListener {
        fun onIndication(indication: RouteInstruction)

        fun onStopExited()

        fun onStopEntered()

        fun onTrackingUpdated()
    }
}
