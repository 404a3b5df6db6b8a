/*
 * Builds a request to ApiEndpoints.complaintsPath carrying a user's message about a trip.
 * Construction puts the contact email when a user is logged in, then agency, route, trip, headsign
 * and message, adds the position only when both coordinates are given, and puts the trip id into
 * an extra_data JSON string. Responses are parsed into the base Response type.
 */
package unnamed

import android.content.Context

import it.fenvivo.generic.rest.response.base.Response

import org.json.JSONObject

class TripMessageRequest(
    ctx: Context,
    message: String,
    agencyId: Int,
    routeId: String,
    tripId: Int,
    headsign: String,
    userLat: Double?,
    userLon: Double?
) :
    ApiRequest2(ApiEndpoints.complaintsPath, 10, ctx) {
    /**
     * Merges the pairs into the existing extra_data object, starting from an empty object if there
     * is none; a repeated key overwrites, and org.json removes a key whose value is null. For
     * example, with extra_data {"trip_id":5}, adding "a" to 1 gives {"trip_id":5,"a":1}. Failed
     * puts are logged and skipped, and the request is returned for chaining.
     */
    fun addExtraData(vararg couples: Pair<String, Any?>): TripMessageRequest {
        var extraData = getParam("extra_data")?.asString ?: "{}";
        val jExtraData = JSONObject(extraData);
        for (couple in couples) {
            try {
                jExtraData.put(couple.first, couple.second);
            } catch (e: Exception) {
                Logger.logException(e);
            }
        }
        extraData = jExtraData.toString();
        putString("extra_data", extraData);
        return this;
    }

   override fun getTaskTag(): String = "xxKA9C"

    override fun convertResponse(callResponse: okhttp3.Response): Response? {
        val response =  parseBody(callResponse, "xxKA9C", Response::class.java);
        return response;
    }

    override fun getContentType(): String = "application/json; charset=utf-8"


    companion object {
    }

    init {
        if (AppSession.getInstance().getUser() != null) {
            putString("contact_email", AppSession.getInstance().getUser()!!.email ?: "")
        }
        putNumber("agency_id", agencyId)
        putString("headsign", headsign)
        putString("route_id", routeId)
        putString("message", message)
        putNumber("trip_id", tripId)
        if (userLat != null && userLon != null){

            putNumber("user_lat", userLat)
            putNumber("user_lon", userLon)
        }
        addExtraData(Pair("trip_id", tripId));
    }
}
