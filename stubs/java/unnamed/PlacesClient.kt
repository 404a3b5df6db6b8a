// Stand-in for the places SDK's client: a place id is resolved through the back end's place details.
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import it.fenvivo.generic.rest.response.infomobile.TeseoPlaceResponse
import org.xms.g.maps.model.LatLng
import org.xms.g.maps.model.LatLngBounds
import kotlin.concurrent.thread

class GeocodeRequest(val placeId: String)

class GeocodeResult(val position: LatLng?, val viewport: LatLngBounds?)

class GeocodeResponse(val result: GeocodeResult)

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
}
