/*
 * Callback that receives a single StopTime result through onStopTime.
 */
package unnamed

interface ResponseListener {

    fun onStopTime(stopTime: StopTime)
}
