/*
 * Base for jobs run as a Runnable. run broadcasts "action_task_started", calls execute, and then
 * passes the Response to each listener or, when there is no listener list, broadcasts
 * "action_task_finished" carrying it. Subclasses add extras to either intent through the two
 * hooks.
 */
package unnamed

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.content.Context
import android.content.Intent
import it.fenvivo.generic.rest.response.base.Response
import java.lang.ref.WeakReference

abstract class Task(ctx: Context) : Runnable {

    /**
     * Held weakly, so a pending task does not keep an activity alive. The broadcasts use
     * getContext()!!, which throws once the context has been collected.
     */
    private var contextRef: WeakReference<Context> = WeakReference(ctx)
    private var listeners: ArrayList<Listener>? = null

    interface Listener {
        fun onTaskFinished(taskTag: String, response: Response?)
    }

    abstract fun getTaskTag(): String

    abstract fun execute(): Response?

    override fun run() {
        sendStartedBroadcast()
        val response = execute()
        // Listeners replace the finished broadcast: when a listener list exists, no
        // "action_task_finished" is sent.
        if (listeners != null) {
            if (listeners != null) {
                listeners?.forEach {
                    it.onTaskFinished(getTaskTag(), response)
                }
            }
        } else {
            sendFinishedBroadcast(response)
        }
    }

    fun sendStartedBroadcast() {
        val intent = Intent("action_task_started")
        intent.putExtra("extra_task_tag", getTaskTag())
        addStartedExtras(intent)
        LocalBroadcastManager.getInstance(getContext()!!).sendBroadcast(intent)
    }

    fun sendFinishedBroadcast(response: Response?) {
        val intent = Intent("action_task_finished")
        intent.putExtra("extra_task_tag", getTaskTag())
        intent.putExtra("extra_response", response)
        addFinishedExtras(intent)
        LocalBroadcastManager.getInstance(getContext()!!).sendBroadcast(intent)
    }


    fun getContext(): Context? {
        return contextRef.get()
    }

    open fun addStartedExtras(intent: Intent) {
        // do nothing
    }

    open fun addFinishedExtras(intent: Intent) {
        // do nothing
    }

    companion object {}

}
