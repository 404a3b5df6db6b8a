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
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import biz.zetesis.busfinderdroid.R

/**
 * The trip assistant's foreground service: while the user follows a trip it keeps hearing the
 * device position and hands each one on, as the activities do, in an "action_location_update"
 * broadcast. Stopping the service stops the updates.
 */
class TripAssistantService : Service(), LocationListener {

    override fun onBind(intent: Intent?): IBinder? = null

    @SuppressLint("MissingPermission")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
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
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            for (provider in locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 2000L, 0f, this)
            }
        } catch (e: SecurityException) {
            stopSelf()
        }
        return START_STICKY
    }

    override fun onLocationChanged(location: Location) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_location_update").putExtra("extra_location", location))
    }

    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }

    companion object {
        private const val NOTIFICATION_ID = 4410
    }
}
