// Stand-in for the map adapter layer's info-window bridge: hands a provider's balloons to a GoogleMap marker.
package unnamed

import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

object InfoWindowProviderAdapters {

    fun wrap(provider: MapController.InfoWindowProvider): GoogleMap.InfoWindowAdapter = object : GoogleMap.InfoWindowAdapter {
        override fun getInfoWindow(marker: Marker): View? = provider.getInfoWindow(toMapMarker(marker))

        override fun getInfoContents(marker: Marker): View? = provider.getInfoContents(toMapMarker(marker))
    }

    private fun toMapMarker(marker: Marker) = MapMarker().apply {
        title = marker.title
        snippet = marker.snippet
        tag = marker.tag
    }
}
