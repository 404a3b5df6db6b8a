// Stand-in for the map's camera updates (the map renderer is not rebuilt): each update keeps where it moves the camera.
package unnamed

import org.xms.g.maps.model.LatLng
import org.xms.g.maps.model.LatLngBounds

class CameraUpdates private constructor(val bounds: LatLngBounds?, val target: LatLng?, val zoom: Float?) {

    companion object {
        @JvmStatic
        fun newLatLngBounds(bounds: LatLngBounds, width: Int, height: Int, padding: Int) = CameraUpdates(bounds, null, null)

        @JvmStatic
        fun newLatLngZoom(target: LatLng, zoom: Float) = CameraUpdates(null, target, zoom)
    }
}
