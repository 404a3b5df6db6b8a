/*
 * Adds a ConnectivityManager extension that registers a callback for the default network by
 * passing it straight to registerDefaultNetworkCallback.
 */
package unnamed

import android.net.ConnectivityManager

fun ConnectivityManager.registerDefaultCallback(networkCallback: ConnectivityManager.NetworkCallback) {
    registerDefaultNetworkCallback(networkCallback)
}
