package unnamed

class BatteryNotLowController(tracker: ConstraintTracker) : rn<Boolean>(tracker) {
    /**
     * Only work specs that require the battery not to be low are tracked.
     */
    override fun b(workSpec: TripSearchParams): Boolean {
        return workSpec.constraints.requiresBatteryNotLow()
    }

    override fun c(state: Boolean): Boolean {
        // Battery-not-low is the satisfied state, so constraint failure is its negation.
        return !state
    }
}
