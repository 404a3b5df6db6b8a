// Stand-in for WorkManager's ConstraintTracker (work-runtime 2.7.1 keeps its constructor package-private): starts on the first listener, stops after the last.
package unnamed

import android.content.Context
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.utils.taskexecutor.TaskExecutor

abstract class ConstraintTracker<T>(context: Context, taskExecutor: TaskExecutor) {
    private val appContext: Context = context.applicationContext
    private val listeners = LinkedHashSet<ConstraintListener<T>>()

    fun getAppContext(): Context = appContext

    fun track(listener: ConstraintListener<T>) {
        synchronized(listeners) {
            // Unlike WorkManager, no initial state is read or passed to the new listener.
            if (listeners.add(listener) && listeners.size == 1) onStart()
        }
    }

    fun untrack(listener: ConstraintListener<T>) {
        synchronized(listeners) {
            if (listeners.remove(listener) && listeners.isEmpty()) onStop()
        }
    }

    abstract fun onStart()

    abstract fun onStop()
}
