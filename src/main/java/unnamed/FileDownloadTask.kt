/*
 * Downloads a URL into a file on an AsyncTask and passes the file to the listener only when the
 * download succeeded. doInBackground delegates to fetchFile, which reads the reported content
 * length, reads exactly that many bytes into memory and writes them to destFile. onPostExecute
 * hands the result to onDownloadFinished. All four methods return early once CrashShield marks
 * this instance as crashed, and they report throwables instead of throwing them.
 */
package unnamed

import android.os.AsyncTask
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.net.URLConnection

class FileDownloadTask(
    private val url: String,
    private val destFile: File,
    private val onSuccess: OnDownloadSuccessListener
) : AsyncTask<String, Void, Boolean>() {
    fun interface OnDownloadSuccessListener {
        fun onSuccess(file: File?)
    }

    fun fetchFile(vararg args: String): Boolean? {
        if (CrashShield.hasCrashed(this)) return null
        try {
            try {
                val fileUrl = URL(url)
                // This connection is opened only to read contentLength; the bytes come from a
                // second stream on the same URL.
                val fileLength = (FirebasePerfUrlConnection.instrument(fileUrl.openConnection()) as URLConnection)
                    .contentLength

                val `is` = DataInputStream(
                    FirebasePerfUrlConnection.openStream(fileUrl)
                )
                // The buffer is exactly the reported length, and readFully fails if the stream
                // ends early. A length of -1 makes the allocation throw, and the catch below turns
                // that into false.
                val buffer = ByteArray(fileLength)
                `is`.readFully(buffer)
                `is`.close()

                val fileOutputStream = DataOutputStream(FileOutputStream(destFile))
                fileOutputStream.write(buffer)
                fileOutputStream.flush()
                fileOutputStream.close()
                return true
            } catch (e: Exception) {
                return false
            }
        } catch (t: Throwable) {
            CrashShield.reportCrash(t, this)
            return null
        }
    }

    fun onDownloadFinished(result: Boolean) {
        if (CrashShield.hasCrashed(this)) return
        if (result) {
            try {
                onSuccess.onSuccess(destFile)
            } catch (t: Throwable) {
                CrashShield.reportCrash(t, this)
            }
        }
    }

    public override fun doInBackground(vararg params: String): Boolean? {
        if (CrashShield.hasCrashed(this)) return null
        try {
            return fetchFile(*params)
        } catch (t: Throwable) {
            CrashShield.reportCrash(t, this)
            return null
        }
    }

    public override fun onPostExecute(result: Boolean?) {
        if (CrashShield.hasCrashed(this)) return
        try {
            // A null result from the crash path makes !! throw, which is reported, and the
            // listener is not called.
            onDownloadFinished(result!!)
        } catch (t: Throwable) {
            CrashShield.reportCrash(t, this)
        }
    }
}
