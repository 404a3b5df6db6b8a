/*
 * Uploads saved ANR reports and starts ANR detection. Each entry point returns early once
 * CrashShield has recorded a crash for this object, and passes any Throwable to
 * CrashShield.reportCrash. start works on its first call only, uploads only when automatic
 * app-event logging is on, and starts ANRDetector either way. sendAnrReports sends the reports,
 * and onUploadResponse clears them after a successful upload.
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONException
import com.facebook.FacebookSdk
import com.facebook.GraphResponse
import com.facebook.internal.Utility
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.internal.instrument.anrreport.ANRDetector

object AnrReportSender {
    /**
     * Set by the first start call and never reset here, so every later call returns at once.
     */
    private val sending = AtomicBoolean(false)

    @Synchronized
    @JvmStatic
    fun start() {
        if (CrashShield.hasCrashed(AnrReportSender::class.java)) {
            return
        }
        try {
            if (sending.getAndSet(true)) {
                return
            }
            if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                sendAnrReports()
            }
            ANRDetector.start()
        } catch (t: Throwable) {
            CrashShield.reportCrash(t, AnrReportSender::class.java)
        }
    }

    @JvmStatic
    fun sendAnrReports() {
        if (CrashShield.hasCrashed(AnrReportSender::class.java)) {
            return
        }
        try {
            if (Utility.isDataProcessingRestricted) {
                return
            }
            // Invalid reports are dropped and the rest are ordered by InstrumentData.compareTo;
            // the upload callback receives this whole sorted list.
            val reports = ArrayList(InstrumentUtility.listAnrReportFiles().map { f -> InstrumentData.Builder.load(f) })
                .filter { it.isValid }
                .sortedWith(InstrumentData::compareTo)
            val validReports = JSONArray()
            // At most five reports go into one upload: eight valid reports send the first five in
            // sorted order.
            for (i in 0 until Math.min(reports.size, 5)) {
                validReports.put(reports[i])
            }
            InstrumentUtility.sendReports(
                "anr_reports",
                validReports
            ) { response ->
                onUploadResponse(
                    reports,
                    response
                )
            }
        } catch (t: Throwable) {
            CrashShield.reportCrash(t, AnrReportSender::class.java)
        }
    }

    private fun onUploadResponse(validReports: List<InstrumentData>, response: GraphResponse) {
        if (CrashShield.hasCrashed(AnrReportSender::class.java)) {
            return
        }
        try {
            try {
                // Reports are cleared only when there is no error and success is true. A missing
                // body leaves them in place, and a JSONException while reading success ends the
                // handler without clearing.
                if (response.error == null &&
                    response.jsonObject?.getBoolean("success") == true
                ) {
                    for (report in validReports) {
                        report.clear()
                    }
                }
            } catch (e: JSONException) { }
        } catch (t: Throwable) {
            CrashShield.reportCrash(
                t,
                AnrReportSender::class.java
            )
        }
    }
}
