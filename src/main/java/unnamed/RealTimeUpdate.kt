package unnamed

/**
 * The "data" object of a trip's realtime updates (schedules/trips/{id}/realtime_updates/); nothing
 * reads its fields yet.
 */
class RealTimeUpdate
