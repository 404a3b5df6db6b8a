/*
 * A static connectivity check that screens run before submitting a network task.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkStatusChecker {

    /**
     * True when the active network offers internet access. Without a ConnectivityManager, or
     * without an active network, it is false.
     */
    @JvmStatic
    fun isNetworkAvailable(ctx: Context): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // From API 23 the capabilities of the active network are read. NET_CAPABILITY_INTERNET
        // means the network claims internet access, not that access was verified.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        // Older systems fall back to the deprecated NetworkInfo check, and no active network gives
        // false.
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    /** Same check as isNetworkAvailable. */
    @JvmStatic
    fun isConnected(ctx: Context): Boolean = isNetworkAvailable(ctx)
}
