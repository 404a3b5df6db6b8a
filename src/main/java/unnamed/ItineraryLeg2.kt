package unnamed

import com.google.gson.annotations.SerializedName as JsonKey
import it.fenvivo.generic.utils.GsonWrapper

import java.util.Calendar

class ItineraryLeg2 : GsonWrapper.Companion.JsonHooks
{
    @JsonKey("id")
    private var _id = ""

    fun getId() : String
    {
        return _id
    }

    @JsonKey("created")
    private var _created = ""

    @JsonKey("modified")
    private var _modified = ""

    @JsonKey("itinerary_id")
    private var _itineraryId = ""

    @JsonKey("client_id")
    private var _clientId = ""

    @JsonKey("from_time")
    private var _fromTime: String? = ""

    // Transient and filled only in afterRead, so it is null until the object has been read from
    // JSON.
    @Transient
    private var _departureCalendar: Calendar? = null

    val departureCalendar: Calendar?
        get() = _departureCalendar

    @JsonKey("to_time")
    private var _toTime: String? = ""

    @Transient
    private var _arrivalCalendar: Calendar? = null

    @JsonKey("status")
    private var _status = ""

    @JsonKey("itinerary")
    private var _itinerary: Itinerary? = null

    val itinerary: Itinerary?
        get() = _itinerary

    override fun afterRead()
    {
        // A null or empty from_time leaves the departure calendar null instead of parsing.
        if (!_fromTime.isNullOrEmpty())
        {
            val cal = Calendar.getInstance()
            // The pattern expects values like 2020-01-31T08:15:00+0100, with the zone offset after
            // the seconds.
            cal.time = DateFormatter.parseDate(_fromTime!!, "yyyy-MM-dd'T'HH:mm:ssZZZ")
            _departureCalendar = cal
        }

        // Same rule for to_time; the arrival calendar has no getter here.
        if (!_toTime.isNullOrEmpty())
        {
            val cal = Calendar.getInstance()
            cal.time = DateFormatter.parseDate(_toTime!!, "yyyy-MM-dd'T'HH:mm:ssZZZ")
            _arrivalCalendar = cal
        }
    }

    // Nothing is derived before writing; the calendars are transient and never serialized.
    override fun beforeWrite()
    {
    }

}
