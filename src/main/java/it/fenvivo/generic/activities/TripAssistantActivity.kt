/*
 * Builds its screen once from the intent's extras and then lets the assistant service update it.
 * onCreate shows the route and headsign and picks the next stop. While the screen is started, a
 * local receiver replaces the next-stop line with each instruction the service sends. The start
 * helper opens this screen and starts the service with the same extras.
 */
package it.fenvivo.generic.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import biz.zetesis.busfinderdroid.R
import com.google.gson.reflect.TypeToken
import it.fenvivo.generic.services.TripAssistantService
import it.fenvivo.generic.utils.GsonWrapper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.BaseLocationActivity
import unnamed.StopTime
import unnamed.Trip

/**
 * Shows the trip chosen for the assistant: its headsign and route, and the next stop with its
 * time, then each instruction of the assistant as the trip goes on. Trip and stop times travel in
 * the intent as Gson JSON.
 */
class TripAssistantActivity : BaseLocationActivity() {

    /**
     * Listens for "action_indication", which TripAssistantService sends with the instruction text
     * in "extra_text".
     */
    private val indications = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            findViewById<TextView>(R.id.tv_next_stop).text = intent.getStringExtra("extra_text")
        }
    }

    override fun getToolbar(): Toolbar? = findViewById(R.id.toolbar)

    override fun hasBackNavigation(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_assistant)

        // A missing extra gives a null trip here and an empty stop list below; only what is known
        // is then shown.
        val trip: Trip? = intent.getStringExtra(EXTRA_TRIP)?.let { GsonWrapper.instance.fromJson(it, Trip::class.java) }
        val stopTimes: ArrayList<StopTime> = intent.getStringExtra(EXTRA_STOP_TIMES)
            ?.let { GsonWrapper.instance.fromJson<ArrayList<StopTime>>(it, object : TypeToken<ArrayList<StopTime>>() {}.type) }
            ?: ArrayList()
        val departureStopId = intent.getStringExtra(EXTRA_DEPARTURE_STOP_ID)

        // The short name is preferred; the long name is used when it is null.
        val route = trip?.route?.shortName ?: trip?.route?.longName
        // Nulls are dropped before joining: route "12" and headsign "Centro" give "12 - Centro".
        // With only one of them there is no dash, and with none the text is empty.
        findViewById<TextView>(R.id.tv_trip_headsign).text =
            listOfNotNull(route, trip?.headsign).joinToString(" - ")

        // The next stop is the first one from the departure stop on whose time has not passed yet,
        // else the departure stop itself.
        val fromDeparture = stopTimes.drop(stopTimes.indexOfFirst { it.getStop()?.stopId == departureStopId }.coerceAtLeast(0))
        // Times compare as strings, which orders them correctly only when both are zero-padded
        // HH:mm:ss, e.g. "09:05:00" < "10:00:00".
        val now = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        // If the departure stop is not in the list, indexOfFirst gives -1, coerced to 0, so the
        // whole trip is searched. A stop without a time counts as "" and never matches. If every
        // time has passed, the first stop of that list is shown.
        val next = fromDeparture.firstOrNull { (timeOf(it) ?: "") >= now } ?: fromDeparture.firstOrNull()
        if (next != null) {
            // take(5) keeps hours and minutes, e.g. "14:32:00" becomes "14:32".
            findViewById<TextView>(R.id.tv_next_stop).text =
                getString(R.string.next_stop_) + (next.getStop()?.name ?: "") + " " + (timeOf(next)?.take(5) ?: "")
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so instructions sent while the screen is
        // hidden are lost and the last text stays.
        LocalBroadcastManager.getInstance(this).registerReceiver(indications, IntentFilter("action_indication"))
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(indications)
        super.onStop()
    }

    /**
     * The real-time arrival wins over the scheduled one whenever the stop time has one.
     */
    private fun timeOf(stopTime: StopTime): String? =
        if (stopTime.hasRealtimeArrival()) stopTime.getRealtimeArrival() else stopTime.getArrivalTime()

    companion object {
        private const val EXTRA_DEPARTURE_STOP_ID = "extra_departure_stop_id"
        private const val EXTRA_TRIP = "extra_trip"
        private const val EXTRA_STOP_TIMES = "extra_stop_times"

        private var stopRequested = false

        /** Marks that the user asked to stop the assistant, before its service is stopped. */
        fun setStopRequested(requested: Boolean) {
            stopRequested = requested
        }

        fun start(context: Context, departureStopId: String, trip: Trip, stopTimes: ArrayList<StopTime>) {
            val intent = Intent(context, TripAssistantActivity::class.java)
            intent.putExtra(EXTRA_DEPARTURE_STOP_ID, departureStopId)
            intent.putExtra(EXTRA_TRIP, GsonWrapper.instance.toJson(trip))
            intent.putExtra(EXTRA_STOP_TIMES, GsonWrapper.instance.toJson(stopTimes))
            context.startActivity(intent)
            // putExtras copies every extra, so the service reads the same keys. It spells them out
            // as literals that must match these constants.
            context.startService(Intent(context, TripAssistantService::class.java).putExtras(intent))
        }
    }
}
