/*
 * Request that targets the itinerary URL built from the given id and passes 80 and the context to
 * BaseRequest2.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response

class DeleteItineraryRequest(ctx: Context,
                             itineraryIdToDelete: String
 ) : BaseRequest2(ApiEndpoints.formatItineraryUrl(itineraryIdToDelete), 80, ctx) {

    override fun getTaskTag(): String {
        return "S15O"
    }
    override fun getContentType(): String {
        return HttpRequests.Companion.FormType.getFormType()
    }

    /**
     * The body is ignored, and only the HTTP success flag is kept.
     */
    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return Response(callResponse.isSuccessful)
    }

    companion object
}
