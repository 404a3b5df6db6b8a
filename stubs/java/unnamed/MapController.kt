// Stand-in for the map controller (the map renderer is not rebuilt): draws nothing, keeps the camera, settings and listeners set on it.
package unnamed

import android.view.View
import com.google.android.gms.maps.GoogleMap
import org.xms.g.maps.model.LatLng
import org.xms.g.maps.model.LatLngBounds

class MapController {

    /** Supplies the balloon of a marker; the map asks it through the GoogleMap adapter it gives. */
    interface InfoWindowProvider {
        fun getInfoWindowAdapter(): GoogleMap.InfoWindowAdapter
        fun getInfoWindow(marker: MapMarker?): View?
        fun getInfoContents(marker: MapMarker?): View
    }

    class UiSettings {
        var isZoomControlsEnabled = true
        var isCompassEnabled = true
        var isMyLocationButtonEnabled = true
        var isRotateGesturesEnabled = true
        var isTiltGesturesEnabled = true
    }

    /** Where the camera looks: a moved-to point, or the middle of the bounds it was fitted to. */
    class CameraPosition(val target: LatLng?, val bounds: LatLngBounds?)

    val uiSettings = UiSettings()
    var isMyLocationEnabled = false
    var isTrafficEnabled = false
    var cameraPosition: CameraPosition? = null
        private set
    var locationListener: LocationAware? = null
        private set
    private var onCameraIdle: (() -> Unit)? = null
    private var onCameraMove: (() -> Unit)? = null

    fun setLocationListener(listener: LocationAware?) {
        locationListener = listener
    }

    fun setOnCameraIdleListener(listener: (() -> Unit)?) {
        onCameraIdle = listener
    }

    fun setOnCameraMoveListener(listener: (() -> Unit)?) {
        onCameraMove = listener
    }

    /** Moves the camera at once: the move listener hears the move, then the idle listener hears it settle. */
    fun moveCamera(update: CameraUpdates) {
        val bounds = update.bounds
        val target = update.target ?: bounds?.let {
            LatLng((it.southwest.latitude + it.northeast.latitude) / 2, (it.southwest.longitude + it.northeast.longitude) / 2)
        }
        cameraPosition = CameraPosition(target, bounds)
        onCameraMove?.invoke()
        cameraIdle()
    }

    /** The camera has settled (also once when the map is first shown). */
    internal fun cameraIdle() {
        onCameraIdle?.invoke()
    }
}
