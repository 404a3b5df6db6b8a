/*
 * Polls the system every 500 ms on one background thread for processes marked not responding. It
 * saves a record when such a process has this app's uid and the main thread looks SDK-related.
 * start() schedules checkRunnable, which gets the ActivityManager from FacebookSdk's application
 * context and passes it to reportErrorStates. lastStack carries the last saved stack across polls,
 * so the same stack is not saved twice in a row. Each entry point returns early when
 * CrashShield.hasCrashed reports this class.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility

object AnrWatchdog {

    /**
     * Read once. Error entries whose uid differs from this one belong to other apps and are
     * skipped.
     */
    private val uid: Int = Process.myUid()
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private var lastStack: String = ""
    private val checkRunnable = Runnable { checkProcessErrors() }

    private fun checkProcessErrors() {
        if (CrashShield.hasCrashed(AnrWatchdog::class.java)) {
            return
        }
        try {
            val ctx = FacebookSdk.getApplicationContext()
            // An Exception thrown here is swallowed; any other Throwable is passed to
            // CrashShield.reportCrash.
            reportErrorStates(ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        } catch (e: Exception) {
            // ignored
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, AnrWatchdog::class.java)
        }
    }

    @JvmStatic
    fun reportErrorStates(am: ActivityManager?) {
        if (CrashShield.hasCrashed(AnrWatchdog::class.java)) {
            return
        }
        if (am != null) {
            try {
                // A null list means no process is in an error state, so the method returns without
                // saving anything.
                val errors = am.processesInErrorState ?: return
                errors.forEach { pi ->
                    if (pi.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        if (pi.uid == uid) {
                            // The stack comes from the main looper's thread, not from the error
                            // entry itself.
                            val th = Looper.getMainLooper().thread
                            val stack = InstrumentUtility.getStackTrace(th) ?: ""
                            if (stack != lastStack && InstrumentUtility.isSDKRelatedThread(th)) {
                                lastStack = stack
                                InstrumentData.Builder.build(pi.shortMsg, stack).save()
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                CrashShield.reportCrash(e, AnrWatchdog::class.java)
            }
        }
    }

    @JvmStatic
    fun start() {
        if (CrashShield.hasCrashed(AnrWatchdog::class.java)) {
            return
        }
        try {
            // Runs with no initial delay, then every 500 ms at a fixed rate. Each call to start
            // adds another repeating task to the same scheduler.
            scheduler.scheduleAtFixedRate(checkRunnable, 0, 500, TimeUnit.MILLISECONDS)
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, AnrWatchdog::class.java)
        }
    }
}
