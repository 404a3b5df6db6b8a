/*
 * Builds the ticket-shop search request around a latitude, longitude, radius, page and agency. It
 * parses the reply as TicketShopsResponse and adds the page to the finished broadcast so receivers
 * know which page arrived.
 */
package unnamed

import android.content.Context
import android.content.Intent
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.TicketShopsResponse

/**
 * The radius falls back to 225 both when omitted and when null is passed.
 */
class TicketShopsRequest(
    ctx: Context,
    lat: Double,
    lon: Double,
    radius: Int? = 225,
    @JvmField val page: Int, agencyId: String? = null
                        ) : ApiRequest(
    ApiEndpoints.ticketShopsPath,
    1,
    ctx
                                      ) {
    override fun getContentType(): String = "application/json; charset=utf-8"

    init {
        putNumber("lat", lat)
        putNumber("lon", lon)
        putNumber("page", page)
        putNumber(
            "radius",
            radius ?: 225
                 )

        // An explicit agency id wins. Otherwise the session's stored id is used when non-empty,
        // and with neither, no agency filter is sent.
        if (!agencyId.isNullOrEmpty()) {
            putString("agency__agency_id", agencyId)
        } else {
            val storage = AppSession.getInstance()
            val stored = storage.agencyId

            if (stored.length > 0) {
                putString("agency__agency_id", stored)
            }
        }
    }

    /**
     * This supplies extra_page; BaseTaskFragment's receiver reads 1 when it is absent.
     */
    override fun addFinishedExtras(intent: Intent) {
        super.addFinishedExtras(intent)
        intent.putExtra("extra_page", page)
    }

    /**
     * The tag passed to parseBody is the same string that getTaskTag returns.
     */
    override fun convertResponse(callResponse: okhttp3.Response): Response? {
        return parseBody(
            callResponse,
            "QUh5Bg",
            TicketShopsResponse::class.java
                        )
    }

    override fun getTaskTag(): String {
        return "QUh5Bg"
    }

    companion object
}
