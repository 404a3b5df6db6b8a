/*
 * Callback with a single method that receives a Facebook GraphRequest, which may be null.
 */
package unnamed

import com.facebook.GraphRequest

interface GraphRequestCallback {
    fun onGraphRequest(graphRequest: GraphRequest?)
}
