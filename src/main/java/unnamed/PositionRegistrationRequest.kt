package unnamed

import android.content.Context

import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.fut.RegisterPositionResponse

/**
 * Each sample becomes one point in a JSON array body sent to the travel record's endpoint; 10 is
 * passed through to ApiRequest2.
 */
class PositionRegistrationRequest constructor(ctx: Context, travelRecordServerId: String, vararg data: LocationSample) : ApiRequest2(Endpoints.forTravelRecord(travelRecordServerId), 10, ctx) {

    companion object {
        const val REQUEST_NAME = "pVvF"
    }

    override val contentType: String
        get() = "application/json; charset=utf-8"

    override fun parseResponse(callResponse: okhttp3.Response): Response {
        return parseBody(callResponse, REQUEST_NAME, RegisterPositionResponse::class.java)
    }

    override fun getRequestName(): String {
        return REQUEST_NAME
    }

    init {
        val points = fm0()
        for (sample in data) {
            // A timestamp that can't be formatted is sent as an empty string rather than dropping
            // the point.
            val collectedAt = DateFormatter.formatTimestamp(sample.timestamp) ?: ""
            val detectedMode = if (sample.isInVehicle) "IN_VEHICLE" else "ON_FOOT"
            val point = nm0()
            point.t("collected", collectedAt)
            // Latitude and longitude go as one "lat,lon" string.
            point.t("point", "${sample.latitude},${sample.longitude}")
            // Optional readings are omitted when null; travel distance is always sent.
            if (sample.precision != null) point.q("precision", sample.precision)
            if (sample.direction != null) point.q("direction", sample.direction)
            if (sample.altitude != null) point.q("altitude", sample.altitude)
            if (sample.speed != null) point.q("speed", sample.speed)
            point.q("travel_distance", sample.travelDistance)
            if (sample.userActivity.isNotEmpty()) point.t("user_activity", sample.userActivity)
            point.t("detected_mode", detectedMode)
            points.o(point)
        }
        body = points
    }
}
