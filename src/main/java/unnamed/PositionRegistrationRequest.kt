/*
 * Sends a batch of location samples to a URL built from the travel record's server id. The init
 * block turns each sample into a JSON object, collects them in an array and sets that array as the
 * request body, which goes out as UTF-8 JSON. The reply is parsed into RegisterPositionResponse
 * under REQUEST_NAME, and the same name serves as the task tag.
 */
package unnamed

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.fut.RegisterPositionResponse

class PositionRegistrationRequest constructor(ctx: Context, travelRecordServerId: String, vararg data: LocationSample) : ApiRequest2(ApiUrls.registerPositionUrl(travelRecordServerId), 10, ctx) {

    companion object {
        const val REQUEST_NAME = "pVvF"
    }

    override fun getContentType(): String = "application/json; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(callResponse, REQUEST_NAME, RegisterPositionResponse::class.java)
    }

    override fun getTaskTag(): String {
        return REQUEST_NAME
    }

    init {
        val points = JsonArray()
        for (sample in data) {
            // If the formatter returns null, this becomes an empty string, so every point still
            // has a "collected" field.
            val collectedAt = DateFormatter.formatTimestamp(sample.timestamp) ?: ""
            val detectedMode = if (sample.isInVehicle) "IN_VEHICLE" else "ON_FOOT"
            val point = JsonObject()
            point.addProperty("collected", collectedAt)
            // Latitude and longitude travel as one comma-joined string, e.g. 45.1 and 9.2 become
            // "45.1,9.2".
            point.addProperty("point", "${sample.latitude},${sample.longitude}")
            // Nullable readings are left out instead of being sent as JSON null, while
            // travel_distance and detected_mode are always written.
            if (sample.precision != null) point.addProperty("precision", sample.precision)
            if (sample.direction != null) point.addProperty("direction", sample.direction)
            if (sample.altitude != null) point.addProperty("altitude", sample.altitude)
            if (sample.speed != null) point.addProperty("speed", sample.speed)
            point.addProperty("travel_distance", sample.travelDistance)
            if (sample.userActivity.isNotEmpty()) point.addProperty("user_activity", sample.userActivity)
            point.addProperty("detected_mode", detectedMode)
            points.add(point)
        }
        setBody(points)
    }
}
