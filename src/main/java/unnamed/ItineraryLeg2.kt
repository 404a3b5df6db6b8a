/*
 * Gson model for one itinerary leg. Serialized strings fill the private fields, and afterRead then
 * turns the from and to times into Calendar objects that Gson itself skips.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.utils.GsonWrapper

import java.util.Calendar

class ItineraryLeg2 : GsonWrapper.Companion.JsonHooks
{
    @SerializedName("id")
    private var _id = ""

    fun getId() : String
    {
        return _id
    }

    @SerializedName("created")
    private var _created = ""

    @SerializedName("modified")
    private var _modified = ""

    @SerializedName("itinerary_id")
    private var _itineraryId = ""

    @SerializedName("client_id")
    private var _clientId = ""

    @SerializedName("from_time")
    private var _fromTime: String? = ""

    // Transient, so Gson neither reads nor writes it. Only afterRead sets it.
    @Transient
    private var _departureCalendar: Calendar? = null

    val departureCalendar: Calendar?
        get() = _departureCalendar

    @SerializedName("to_time")
    private var _toTime: String? = ""

    @Transient
    private var _arrivalCalendar: Calendar? = null

    @SerializedName("status")
    private var _status = ""

    @SerializedName("itinerary")
    private var _itinerary: Itinerary? = null

    val itinerary: Itinerary?
        get() = _itinerary

    override fun afterRead()
    {
        // A null or empty from_time leaves the departure calendar null instead of attempting a
        // parse. The non-null assertion below relies on this check.
        if (!_fromTime.isNullOrEmpty())
        {
            val cal = Calendar.getInstance()
            cal.time = DateFormatter.parseDate(_fromTime!!, "yyyy-MM-dd'T'HH:mm:ssZZZ")
            _departureCalendar = cal
        }

        if (!_toTime.isNullOrEmpty())
        {
            val cal = Calendar.getInstance()
            cal.time = DateFormatter.parseDate(_toTime!!, "yyyy-MM-dd'T'HH:mm:ssZZZ")
            _arrivalCalendar = cal
        }
    }

    // Nothing needs preparing before writing, because the calendars are transient and only the
    // original strings are serialized.
    override fun beforeWrite()
    {
    }

}
