/*
 * Callback pair that signals when a loading operation starts and when it finishes.
 */
package unnamed

interface LoadingCallback {
    fun onLoadingStarted()

    fun onLoadingFinished()
}
