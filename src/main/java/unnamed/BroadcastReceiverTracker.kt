/*
 * Turns Android broadcasts into constraint tracking. onStart registers the one shared receiver
 * with the app context, using the subclass's filter. Each matching broadcast is passed to
 * onIntentReceived, and onStop unregisters that same receiver.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import androidx.work.Logger

abstract class BroadcastReceiverTracker<T>(
    context: Context,
    taskExecutor: TaskExecutor
) : ConstraintTracker<T>(context, taskExecutor) {

    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            this@BroadcastReceiverTracker.onIntentReceived(intent)
        }
    }

    abstract fun onIntentReceived(intent: Intent)
    abstract fun createIntentFilter(): IntentFilter


    override fun onStart() {
        Logger.get().debug(tag, "${this.javaClass.simpleName}: registering receiver")
        // A new filter is built on every start. Each onStop must follow a matching onStart,
        // because unregistering a receiver that is not registered throws IllegalArgumentException.
        getAppContext().registerReceiver(receiver, createIntentFilter())
    }

    override fun onStop() {
        Logger.get().debug(tag, "${this.javaClass.simpleName}: unregistering receiver")
        getAppContext().unregisterReceiver(receiver)
    }

}
