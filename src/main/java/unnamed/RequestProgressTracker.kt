/*
 * Adds up the bytes transferred for a GraphRequest and reports progress to its OnProgressCallback,
 * limited by the SDK progress threshold. addMaxProgress must raise the total first, because
 * nothing is reported while maxProgress is 0.
 */
package unnamed

import android.os.Handler
import com.facebook.GraphRequest
import com.facebook.FacebookSdk

class RequestProgressTracker(val callbackHandler: Handler?, val request: GraphRequest) {
    var bytesTransferred: Long = 0
    val threshold: Long = FacebookSdk.getOnProgressThreshold()
    var lastReportedThreshold: Long = 0
    var maxProgress: Long = 0

    fun addProgress(size: Long) {
        bytesTransferred += size
        // For example, with threshold 100 and the last report at 0, adding 60 and then 50 triggers
        // a report at 110. A report comes earlier if maxProgress is reached first.
        if (bytesTransferred >= lastReportedThreshold + threshold || bytesTransferred >= maxProgress) {
            notifyListenerIfNeeded()
        }
    }

    fun notifyListenerIfNeeded() {
        if (bytesTransferred > lastReportedThreshold) {
            val callback = request.callback
            val totalToReport = maxProgress

            // Copied so that the posted callback reports the counts as they are now, not later
            // values.
            val transferredToReport = bytesTransferred

            if (totalToReport > 0 && callback is GraphRequest.OnProgressCallback) {
                // report on the handler if there is one, else directly
                callbackHandler?.post {
                    notifyListenerOnHandler(callback, transferredToReport, totalToReport)
                } ?: callback.onProgress(transferredToReport, totalToReport)

                lastReportedThreshold = bytesTransferred
            }
        }
    }

    fun addMaxProgress(size: Long) {
        maxProgress += size
    }

    companion object {
        private fun notifyListenerOnHandler(callback: GraphRequest.Callback, current: Long, total: Long) {
            (callback as GraphRequest.OnProgressCallback).onProgress(current, total)
        }
    }
}
