/*
 * Keeps one process-wide instance that runs an app-check request and an alerts request on a
 * background executor. Each request is retried every 10 seconds until it gets an answer, then
 * stored in a timestamped cache and announced with a local broadcast. init must run once with the
 * Application before getInstance. refreshAppCheck re-runs the app check when its cache is missing
 * or at least 30 minutes old. A finished app check schedules the alerts check 10 seconds later.
 * Activities call handleAppCheckResult and showAlerts to turn the cached responses into dialogs.
 */
package unnamed

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper

import biz.zetesis.busfinderdroid.R

import it.fenvivo.generic.rest.response.appmanager.AlertsResponse
import it.fenvivo.generic.rest.response.appmanager.CheckAppResponse
import it.fenvivo.generic.rest.response.base.Response

import java.lang.ref.WeakReference

/**
 * The constructor is private, so instances come only from init, and the init block rejects a
 * second construction.
 */
class Notifier private constructor(ctx: Context) {
    /**
     * Holds the application context weakly; requests and broadcasts dereference it with !!, so
     * they throw if it has been cleared.
     */
    private var contextRef: WeakReference<Context>? = null

    @Volatile
    private var appCheckCache: CheckAppCache? = null

    @Volatile
    private var alertsCache: AlertsCache? = null

    private val appCheck: CheckAppCache?
        get() = synchronized(CheckAppCache::class.java) { appCheckCache }

    private val alerts: AlertsCache?
        get() = synchronized(AlertsCache::class.java) { alertsCache }

    private val context: Context?
        private get() = contextRef?.get()

    fun refreshAppCheck() {
        val now = System.currentTimeMillis()
        val cache: CheckAppCache? = appCheck
        //30 minutes => check app
        if (null == cache || now - cache.timestamp >= 30 * 60 * 1000) {
            val executor = ExecutorHolder.getOrCreateExecutor()
            executor?.submit { runAppCheck() }
        }
    }

    @Synchronized
    fun showAlerts(ctx: Context) {
        // Does nothing until runAlertsCheck has stored a cache. The flag is set before the results
        // are inspected, so each cache yields at most one dialog, even when it holds no results,
        // and only the first result's message is shown.
        val cache: AlertsCache = alerts ?: return
        if (!cache.flag) {
            cache.flag = true
            val response = cache.data as AlertsResponse
            val results = response.results
            if (results != null && !results.isEmpty()) {
                DialogHelper.showAlert(ctx, results[0].message!!, false)
            }
        }
    }

    //**********************************
    //      Check app
    //**********************************
    @Synchronized
    fun handleAppCheckResult(activity: Activity) {
        val cache: CheckAppCache? = appCheck
        // Acts only on a cache not yet marked valid. Validity becomes the response's success flag,
        // except for a 400 with a deprecated or old error, where it is true only for the old
        // error. Both of those cases show a dialog, titled warning for the old error and ops
        // otherwise.
        if (null != cache && !cache.valid) {
            val response = appCheck!!.data as CheckAppResponse
            appCheck!!.valid = response.isSuccess
            if (400 == response.statusCode && (response.isDeprecatedError || response.isOldError)) {
                appCheck!!.valid = response.isOldError
                val title =
                    activity.getString(if (response.isOldError) R.string.warning else R.string.ops)
                DialogHelper.showDialog(
                    activity, title, response.errorMessage!!, false
                ) { di, which -> onForcedUpdateConfirmed(response, activity, di, which) }
            }
        }
    }

    private fun onForcedUpdateConfirmed(response: CheckAppResponse, activity: Activity, di: DialogInterface, i: Int) {
        // The dialog button closes the app only for a deprecated error. On API 21 and above the
        // task is also removed; older versions finish the whole affinity.
        if (response.isDeprecatedError) {
            //App deprecata
            if (Build.VERSION.SDK_INT > 20) {
                activity.finishAndRemoveTask()
            } else {
                activity.finishAffinity()
            }
        }
    }

    private fun runAlertsCheck() {
        var response: Response?
        do {
            response = AlertsRequest(context!!).execute()
            if (null != response && response.isSuccess) {
                break
            }
            try {
                Thread.sleep(10 * 1000.toLong())
            } catch (e: Exception) {
                Logger.logException(e)
            }
        } while (true)
        val cache = AlertsCache(response as AlertsResponse)
        cache.timestamp = System.currentTimeMillis()
        setAlerts(cache)
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(Intent().apply { action = "action.alerts_result" })
    }

    fun startAlertsCheck() {
        val executor = ExecutorHolder.getOrCreateExecutor()
        executor?.submit { runAlertsCheck() }
    }

    private fun runAppCheck() {
        var result: CheckAppResponse? = null
        // Unlike the alerts loop, any non-null response ends the retries. A response that is not a
        // CheckAppResponse leaves result null, and a default CheckAppResponse takes its place.
        do {
            val response = CheckAppRequest(context!!).execute()
            if (null != response) {
                result = response as? CheckAppResponse
                break
            }
            try {
                Thread.sleep(10 * 1000.toLong())
            } catch (e: Exception) {
                Logger.logException(e)
            }
        } while (true)
        if (null == result) {
            result = CheckAppResponse()
        }
        val cache = CheckAppCache(result)
        cache.timestamp = System.currentTimeMillis()
        setAppCheck(cache)
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(Intent().apply { action = "action.app_check_result" })
        // Posting to the main looper delays the alerts check by 10 seconds after the app-check
        // broadcast. The main thread then only submits that check to the executor.
        val mainLooper = Looper.getMainLooper()
        Handler(mainLooper).postDelayed({ startAlertsLater() }, 10 * 1000.toLong())
    }

    val isAppCheckValid: Boolean
        get() {
            val now = System.currentTimeMillis()
            val cache: CheckAppCache? = appCheck
            // True only for a valid cache whose timestamp is later than the current clock reading.
            return null != cache && cache.valid && now < cache.timestamp
        }

    private fun startAlertsLater() {
        startAlertsCheck()
    }

    private fun setAppCheck(appCheck: CheckAppCache?) {
        synchronized(CheckAppCache::class.java) { this.appCheckCache = appCheck }
    }

    private fun setAlerts(alerts: AlertsCache) {
        synchronized(AlertsCache::class.java) { this.alertsCache = alerts }
    }

    companion object {
        @Volatile
        private var instance: Notifier? = null

        /**
         * Throws until init has run; the locked block only re-reads the field before throwing.
         */
        fun getInstance(): Notifier {
            if (null == instance) {
                synchronized(Notifier::class.java) {
                    if (null == instance) {
                        throw RuntimeException("Notifier not initalized, please call init!!")
                    }
                }
            }
            return instance!!
        }

        /**
         * Double-checked creation: once the instance is set, the unlocked check skips the lock,
         * and the locked check keeps two racing callers from both constructing.
         */
        fun init(application: Application): Notifier {
            if (null == instance) {
                synchronized(Notifier::class.java) {
                    if (null == instance) {
                        instance = Notifier(application)
                    }
                }
            }
            return instance!!
        }
    }

    init {
        // Rejects construction once a singleton already exists.
        if (null != instance) {
            throw RuntimeException("Oggetto già inizializzato. Chiamare il metodo getInstance per ottenerlo")
        }
        contextRef = WeakReference(ctx.applicationContext)
    }
}
