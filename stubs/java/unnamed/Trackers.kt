// Stand-in for WorkManager's Trackers: the battery, storage, charging and network trackers the constraint controllers listen to.
package unnamed

interface Trackers {
    fun batteryTracker(): ConstraintTracker<Boolean>
    fun storageTracker(): ConstraintTracker<Boolean>
    fun chargingTracker(): ConstraintTracker<Boolean>
    fun networkTracker(): ConstraintTracker<NetworkState>
}
