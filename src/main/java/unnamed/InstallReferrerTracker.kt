/*
 * Reads the Play install referrer and passes it to a caller's callback when it mentions fb or
 * facebook. fetchReferrer checks a boolean flag in the SDK's app-event shared preferences. If the
 * flag is unset, requestReferrer starts an asynchronous connection that reports to an
 * InstallReferrerListener. The listener sets the flag after an OK or FEATURE_NOT_SUPPORTED
 * response, so later fetches do nothing. Other outcomes leave the flag clear, so a later fetch
 * tries again.
 */
package unnamed

import android.content.Context
import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.facebook.FacebookSdk

object InstallReferrerTracker {
    /**
     * Key of the flag in the preferences file. The file name is written out literally in both the
     * reader and the writer, so the two must change together.
     */
    private const val IS_REFERRER_UPDATED = "is_referrer_updated"

    /**
     * Fetches the install referrer if it hasn't been updated.
     */
    @JvmStatic
    fun fetchReferrer(callback: ReferrerCallback) {
        if (!isReferrerUpdated()) {
            requestReferrer(callback)
        }
    }

    // Checks if referrer is updated
    fun isReferrerUpdated(): Boolean {
        // A missing key reads as false, so a fresh install always triggers a request.
        return FacebookSdk.getApplicationContext().getSharedPreferences(
            "com.facebook.sdk.appEventPreferences",
            Context.MODE_PRIVATE,
        )
            .getBoolean(IS_REFERRER_UPDATED, false)
    }

    // Requests the referrer by connecting to the Install Referrer service
    fun requestReferrer(callback: ReferrerCallback) {
        val referrerClient = InstallReferrerClient.newBuilder(FacebookSdk.getApplicationContext()).build()
        val listener = InstallReferrerListener(referrerClient, callback)
        try {
            // startConnection returns at once and the result arrives later on the listener. An
            // exception here is swallowed and the flag stays unset, so the next fetch retries.
            referrerClient.startConnection(listener)
        } catch (ignored: Exception) {
        }
    }

    // Marks the referrer as updated
    private fun setReferrerUpdated() {
        FacebookSdk.getApplicationContext()
            .getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
            .edit()
            .putBoolean(IS_REFERRER_UPDATED, true)
            .apply()
    }

    // Listener class for handling referrer client callbacks
    class InstallReferrerListener(
        private val referrerClient: InstallReferrerClient,
        private val callback: ReferrerCallback,
    ) : InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            // When CrashShield.hasCrashed reports this listener, the whole callback is skipped and
            // the flag is left unchanged.
            if (CrashShield.hasCrashed(this)) {
                return
            }
            try {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        val response = try {
                            referrerClient.installReferrer
                        } catch (ignored: RemoteException) {
                            // Returning here skips setReferrerUpdated, so the referrer is
                            // requested again on a later fetch.
                            return
                        }
                        val referrer = response.installReferrer
                        // This is a substring match, so a referrer with "fb" anywhere in it
                        // qualifies. Other referrers are dropped, but they still set the flag
                        // below.
                        if (referrer != null &&
                            (referrer.contains("fb") || referrer.contains("facebook"))
                        ) {
                            callback.onReferrer(referrer) // Deliver referrer if valid
                        }
                        setReferrerUpdated()
                    }
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED ->
                        setReferrerUpdated()
                    else -> {}
                }
            } catch (t: Throwable) {
                CrashShield.reportCrash(t, this)
            }
        }

        override fun onInstallReferrerServiceDisconnected() {
            // No action needed for disconnection
        }
    }

    // Callback interface for handling referrers
    fun interface ReferrerCallback {
        /** Receives the install referrer string. */
        fun onReferrer(referrerParams: String)
    }
}
