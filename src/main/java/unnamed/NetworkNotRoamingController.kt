/*
 * Applies to work that requires a not-roaming network. It decides from the tracked NetworkState
 * whether that work is held back.
 */
package unnamed

import android.os.Build
import androidx.work.NetworkType
import androidx.work.impl.model.WorkSpec
import unnamed.ConstraintTracker as Tracker
import unnamed.ConstraintTracking as ConstraintController
import androidx.work.Logger

class NetworkNotRoamingController(tracker: Tracker<NetworkState>) : ConstraintController<NetworkState>(tracker) {
    override fun matchesWorkSpec(workSpec: WorkSpec): Boolean = workSpec.constraints.requiredNetworkType == NetworkType.NOT_ROAMING

    /**
     * True means blocked. Below API 24 only a missing connection blocks, with a debug log on each
     * check. From API 24 on, roaming blocks too.
     */
    override fun isConstrained(value: NetworkState): Boolean =
        if (Build.VERSION.SDK_INT < 24) {
            Logger.get().debug(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.")
            !value.isConnected
        } else {
            !value.isConnected || !value.isNotRoaming
        }

    companion object {
        private val TAG: String = Logger.tagWithPrefix("NetworkNotRoamingCtrlr")
    }
}
