/*
 * Handles Firebase Cloud Messaging callbacks. A data message whose payload has a "content" key is
 * posted on the default EventBus as a StringMapHolder. Otherwise a notification message is rebuilt
 * with NotificationCompat, taking its color, channel, lights, sound and vibration from the message
 * or from the platform defaults. It is shown under one fixed id, so each new notification replaces
 * the last one. A new token is tracked and, when the session has a token, registered with the
 * server; the session then saves the token with whether registration succeeded.
 */
package it.fenvivo.generic.services

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Color
import android.net.Uri
import android.util.Log
import biz.zetesis.busfinderdroid.R
import com.google.firebase.messaging.RemoteMessage
import unnamed.AppSession
import com.google.firebase.messaging.FirebaseMessagingService
import androidx.core.content.ContextCompat
import unnamed.DeviceUtils
import org.greenrobot.eventbus.EventBus
import unnamed.Logger
import androidx.core.app.NotificationCompat
import unnamed.RegisterTokenRequest
import unnamed.StringMapHolder
import unnamed.TeseoTracker
import unnamed.UserProfile

class TeseoFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Logger.log(TAG, "onMessageReceived")
        // payload message. Check for content
        if (message.data.containsKey("content")) {
            EventBus.getDefault().post(StringMapHolder(message.data))
            // Returning here means a message with "content" never shows a system notification,
            // even if it also has a notification part.
            return
        }

        // notification message
        val notification = message.notification
        if (notification != null) {

            // A non-empty color string from the message is parsed; otherwise the app's accent
            // color is used.
            var color = if (notification.color?.isNotEmpty() == true)
                Color.parseColor(notification.color)
            else
                ContextCompat.getColor(this, R.color.colorAccent)

            // If the message names no channel, the generic channel from resources is used.
            val channelId = message.notification?.channelId ?: getString(R.string.generic_channel_id)
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_generic_notification)
                    .setContentTitle(message.notification?.title ?: getString(R.string.app_name))
                    .setColor(color)
                    .setContentText(message.notification?.body)
                    .setAutoCancel(!notification.sticky)

            // Holds the bit flags for platform defaults. Each of the three settings either adds
            // its flag here or sets an explicit value on the builder, and setDefaults is applied
            // once after all three are checked.
            var defaults = 0

            if (notification.defaultLightSettings) defaults = defaults or Notification.DEFAULT_LIGHTS else {
                val light = notification.lightSettings
                if (light != null) {
                    // The light settings are unpacked into a color and on and off durations in
                    // milliseconds.
                    val (argb, onMs, offMs) = light
                    notificationBuilder.setLights(argb, onMs, offMs)
                }
            }

            // A sound value of "default" is treated the same as defaultSound. Any other non-empty
            // value is parsed as a URI.
            if (notification.defaultSound || notification.sound == "default") defaults = defaults or Notification.DEFAULT_SOUND else {
                val sound = notification.sound
                if (!sound.isNullOrEmpty()) {
                    notificationBuilder.setSound(Uri.parse(sound))
                }
            }

            // Explicit vibration timings are used only when default vibration is off. For example,
            // default lights and sound give defaults of 4 or 1, which is 5.
            if (notification.defaultVibrateSettings) defaults = defaults or Notification.DEFAULT_VIBRATE else if (notification.vibrateTimings != null) {
                notificationBuilder.setVibrate(notification.vibrateTimings)
            }

            notificationBuilder.setDefaults(defaults)

            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(FIREBASE_NOTIFICATION_ID, notificationBuilder.build())
        }
    }

    public override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "Refreshed token: $token")

        // Two tracking events come before registration: a fixed label, then the session's
        // anonymous id.
        TeseoTracker.getInstance(applicationContext).track("Android.Teseo_CTM")
        TeseoTracker.getInstance(applicationContext).track(AppSession.getInstance().anonymousId)

        // Registration is tried only when the session has a token, and it uses the first value of
        // the session's authentication credentials.
        if (AppSession.getInstance().hasToken) {
            val response = RegisterTokenRequest(token, AppSession.getInstance().authenticationCredentials.first, this).execute()
            if (response != null && response.isSuccess) {
                AppSession.getInstance().saveFirebaseTokenState(UserProfile(token, true))
                return
            }
        }
        // Reached when there is no session token or the request fails, so the token is saved as
        // not registered.
        AppSession.getInstance().saveFirebaseTokenState(UserProfile(token, false))
    }

    companion object {

        private const val TAG = "TeseoFirebaseMsS"
        private const val FIREBASE_NOTIFICATION_ID = 123
    }
}
