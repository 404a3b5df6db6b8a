/*
 * Declares scheduling a batch of WorkSpecs and resetting the scheduler.
 */
package unnamed

import androidx.work.impl.model.WorkSpec

interface WorkSpecScheduler {
    fun schedule(workSpecs: Iterable<WorkSpec>);
    fun reset();
}
