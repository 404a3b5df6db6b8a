// Stand-in for WorkManager's storage and network constraint controllers (work-runtime's extend its package-private ConstraintController).
package unnamed

import android.os.Build
import androidx.work.NetworkType
import androidx.work.impl.model.WorkSpec

class StorageNotLowController(tracker: ConstraintTracker<Boolean>) : ConstraintTracking<Boolean>(tracker) {
    override fun matchesWorkSpec(workSpec: WorkSpec) = workSpec.constraints.requiresStorageNotLow()
    override fun isConstrained(value: Boolean) = !value
}

class NetworkConnectedController(tracker: ConstraintTracker<NetworkState>) : ConstraintTracking<NetworkState>(tracker) {
    override fun matchesWorkSpec(workSpec: WorkSpec) = workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED
    override fun isConstrained(value: NetworkState) =
        if (Build.VERSION.SDK_INT >= 26) !value.isConnected || !value.isValidated else !value.isConnected
}

class NetworkUnmeteredController(tracker: ConstraintTracker<NetworkState>) : ConstraintTracking<NetworkState>(tracker) {
    override fun matchesWorkSpec(workSpec: WorkSpec) = workSpec.constraints.requiredNetworkType == NetworkType.UNMETERED
    override fun isConstrained(value: NetworkState) = !value.isConnected || value.isMetered
}

class NetworkMeteredController(tracker: ConstraintTracker<NetworkState>) : ConstraintTracking<NetworkState>(tracker) {
    override fun matchesWorkSpec(workSpec: WorkSpec) = workSpec.constraints.requiredNetworkType == NetworkType.METERED
    override fun isConstrained(value: NetworkState) =
        if (Build.VERSION.SDK_INT < 26) !value.isConnected else !value.isConnected || !value.isMetered
}
