/*
 * Task that looks up candidate addresses for one position through LocationUtils.geocodeAddress and
 * returns them wrapped in a ReverseGeocodingResponse, identified by a fixed tag.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.ReverseGeocodingResponse
import org.xms.g.maps.model.LatLng

/**
 * Returns a list of candidate addresses given specified latitude, longitude
 */
class ReverseGeocodingTask(private val position: LatLng, ctx: Context) : Task(ctx) {
    override fun getTaskTag(): String {
        return TAG
    }

    override fun execute(): Response? {
        // getContext() is asserted non-null, so execute throws if the task has no context.
        val list = LocationUtils.geocodeAddress(
            "", position, getContext()!!
        )

        return ReverseGeocodingResponse(list)
    }

    companion object {
        const val TAG: String = "i0aaYt"
    }
}
