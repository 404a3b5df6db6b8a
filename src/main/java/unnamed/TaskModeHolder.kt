/*
 * Task context that only returns the mode it was built with.
 */
package unnamed

class TaskModeHolder(private val taskMode: Int) : TaskContext {

    override fun onTaskFinished() {

    }

    override fun getTaskMode(): Int {
        return taskMode
    }
}
