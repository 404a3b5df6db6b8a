// Stand-in for the places SDK's client: text search and place-id lookup go to the back end's places routes.
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import it.fenvivo.generic.rest.response.infomobile.TeseoPlaceResponse
import it.fenvivo.generic.rest.response.infomobile.TeseoPlacesResponse
import org.xms.g.maps.model.LatLng
import org.xms.g.maps.model.LatLngBounds
import kotlin.concurrent.thread

class GeocodeRequest(val placeId: String)

class GeocodeResult(val position: LatLng?, val viewport: LatLngBounds?)

class GeocodeResponse(val result: GeocodeResult)

class LocationService private constructor() {
    companion object {
        private val instance = LocationService()

        fun getInstance(): LocationService = instance
    }
}

/**
 * Text search; the back end already limits results to the configured area, so bounds, region and
 * location service are only kept.
 */
class GeocodeRequest2 {
    var query: String = ""
        private set
    private var bounds: LatLngBounds? = null
    private var region: String? = null
    private var locationService: LocationService? = null

    fun setQuery(query: String) { this.query = query }
    fun setBounds(bounds: LatLngBounds?) { this.bounds = bounds }
    fun setRegion(region: String?) { this.region = region }
    fun setLocationService(service: LocationService?) { locationService = service }
}

class Place(val id: String?, val primaryText: String?, val secondaryText: String?, val position: LatLng?, val viewport: LatLngBounds?)

class GeocodeResponse2<T>(val results: List<T>?)

class PlacesClient(private val ctx: Context) {

    /**
     * Answers on the main thread; the callback is not called when the place cannot be read.
     */
    fun geocode(request: GeocodeRequest, callback: (GeocodeResponse) -> Unit) {
        thread {
            val response = TeseoPlaceRequest(ctx, request.placeId).execute() as? TeseoPlaceResponse
            val geometry = response?.takeIf { it.isSuccess }?.data?.geometry ?: return@thread
            val result = GeocodeResult(geometry.location?.toLatLng(), geometry.viewport?.toLatLngBounds())
            Handler(Looper.getMainLooper()).post { callback(GeocodeResponse(result)) }
        }
    }

    /**
     * Answers on the main thread, with null when the search failed.
     */
    fun geocode(request: GeocodeRequest2, callback: (GeocodeResponse2<Place>?) -> Unit) {
        thread {
            val response = TeseoPlacesRequest(ctx, request.query, true).execute() as? TeseoPlacesResponse
            val places = response?.takeIf { it.isSuccess }?.places?.map {
                Place(it.id, it.primaryText, it.secondaryText, it.geometry?.location?.toLatLng(), it.geometry?.viewport?.toLatLngBounds())
            }
            Handler(Looper.getMainLooper()).post { callback(if (places == null) null else GeocodeResponse2(places)) }
        }
    }
}
