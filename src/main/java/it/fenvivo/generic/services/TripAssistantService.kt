/*
 * Every server call goes through send, one after another on a single thread. Each response comes
 * back on the main thread, first to the TrackerManager and then to the caller's callback. The
 * travel record id ties the calls together: it is null until the create response arrives, and
 * positions and stops are only sent once it is set. TrackerManager is process-wide, so its
 * isInitialized flag both blocks a second setup and guards every call into it.
 */
package it.fenvivo.generic.services

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import biz.zetesis.busfinderdroid.R
import com.google.gson.reflect.TypeToken
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.fut.CreateTravelRecordResponse
import it.fenvivo.generic.utils.GsonWrapper
import java.util.concurrent.Executors
import unnamed.CreateTravelRecordRequest
import unnamed.LocationSample
import unnamed.PositionRegistrationRequest
import unnamed.RouteInstruction
import unnamed.StopTime
import unnamed.StopTransitionRequest
import unnamed.Task
import unnamed.TrackerManager
import unnamed.Trip

/**
 * The trip assistant's foreground service: while the user follows a trip it keeps hearing the
 * device position and hands each one on, as the activities do, in an "action_location_update"
 * broadcast. Started on a trip, it follows it with the TrackerManager from the departure stop on:
 * it opens a travel record, registers each position in it, reports each stop reached and closes
 * the record at the last stop. Stopping the service stops the updates and closes the record.
 */
class TripAssistantService : Service(), LocationListener, TrackerManager.IndicationListener {

    // one thread, so the record's requests reach the server in the order they were made
    private val requests = Executors.newSingleThreadExecutor()
    /**
     * Set only from a create response carrying an id; a failed or different response leaves it
     * null, and no positions or stops are then sent.
     */
    private var travelRecordId: String? = null
    /**
     * The previous registered position, used for the travel distance; while it is null the
     * distance is 0.0.
     */
    private var lastSent: Location? = null

    override fun onBind(intent: Intent?): IBinder? = null

    @SuppressLint("MissingPermission")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The service goes to the foreground before any other work. From Android O on this needs a
        // channel, and creating an existing channel again does no harm.
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = getString(R.string.generic_channel_id)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        startForeground(NOTIFICATION_ID, NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_generic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setOngoing(true)
            .build())
        val trip = intent?.getStringExtra("extra_trip")?.let { GsonWrapper.instance.fromJson(it, Trip::class.java) }
        val stopTimes: ArrayList<StopTime> = intent?.getStringExtra("extra_stop_times")
            ?.let { GsonWrapper.instance.fromJson<ArrayList<StopTime>>(it, object : TypeToken<ArrayList<StopTime>>() {}.type) }
            ?: ArrayList()
        // A second start, or a sticky restart whose intent is null, skips this block, so the legs
        // are not reloaded and no second record is created.
        if (trip != null && stopTimes.isNotEmpty() && !TrackerManager.isInitialized) {
            // As in the activity, a departure stop not in the list gives -1, coerced to 0, so the
            // tracker gets the whole trip.
            val departure = stopTimes.indexOfFirst { it.getStop()?.stopId == intent.getStringExtra("extra_departure_stop_id") }
            TrackerManager.init(this)
            TrackerManager.INSTANCE.loadLegs(ArrayList(stopTimes.drop(departure.coerceAtLeast(0))), trip)
            TrackerManager.INSTANCE.addListener(this)
            send(CreateTravelRecordRequest(this)) { travelRecordId = (it as? CreateTravelRecordResponse)?.data?.id }
        }
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            // Only enabled providers are asked, every 2000 ms with no minimum distance. Asking
            // again with the same listener replaces its earlier request for that provider.
            for (provider in locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 2000L, 0f, this)
            }
        } catch (e: SecurityException) {
            // Without the location permission the service stops itself.
            stopSelf()
        }
        // After the system kills it, the service is restarted with a null intent and only asks for
        // locations again.
        return START_STICKY
    }

    override fun onLocationChanged(location: Location) {
        // The broadcast goes out before the tracker check, so listeners get positions even when no
        // trip is being followed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_location_update").putExtra("extra_location", location))
        if (!TrackerManager.isInitialized) return
        TrackerManager.INSTANCE.onLocationChanged(location)
        // No sample is sent before the record exists, and lastSent is not moved, so the first
        // registered sample has distance 0.0.
        val recordId = travelRecordId ?: return
        // The travel distance is in metres from the last sent position, e.g. 35.0 for two
        // positions 35 m apart. Precision and speed are null when the fix lacks them.
        val sample = LocationSample(location.time, location.latitude, location.longitude,
            precision = if (location.hasAccuracy()) location.accuracy else null,
            speed = if (location.hasSpeed()) location.speed else null,
            travelDistance = lastSent?.distanceTo(location)?.toDouble() ?: 0.0, isInVehicle = true)
        lastSent = location
        send(PositionRegistrationRequest(this, recordId, sample)) {}
    }

    /** Shows the new instruction, tells the record which stop was reached, and ends the trip at the last one. */
    override fun onIndication(indication: RouteInstruction) {
        // This broadcast carries the text that TripAssistantActivity shows as the next-stop line.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_indication").putExtra("extra_text", indication.text))
        val recordId = travelRecordId
        val stopId = indication.stopId
        // When the record and the stop are both known, arrival waits for the stop transition's
        // answer, so the record is closed only after the last stop was reported. Otherwise arrival
        // ends the trip at once.
        if (recordId != null && stopId != null) {
            send(StopTransitionRequest(this, recordId, stopId)) { if (indication.isArrived()) finishTrip() }
        } else if (indication.isArrived()) {
            finishTrip()
        }
    }

    override fun onStopExited() {}

    override fun onStopEntered() {}

    override fun onTrackingUpdated() {}

    private fun finishTrip() {
        if (TrackerManager.isInitialized) TrackerManager.INSTANCE.closeTravelRecord()
        stopSelf()
    }

    /** Runs the request off the main thread, then hands its response to the tracker and to [then] on the main thread. */
    private fun send(task: Task, then: (Response?) -> Unit) {
        // The handler is built on the main looper, so the tracker and the callback always run on
        // the main thread.
        val main = Handler(mainLooper)
        requests.execute {
            // The request blocks the executor's only thread until it finishes, which keeps later
            // requests waiting behind it.
            val response = task.execute()
            main.post {
                if (TrackerManager.isInitialized) TrackerManager.INSTANCE.onTaskFinished(task.getTaskTag(), response)
                then(response)
            }
        }
    }

    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        if (TrackerManager.isInitialized) TrackerManager.INSTANCE.closeTravelRecord()
        // Requests already queued still run to the end; no new ones are accepted.
        requests.shutdown()
        super.onDestroy()
    }

    companion object {
        private const val NOTIFICATION_ID = 4410
    }
}
