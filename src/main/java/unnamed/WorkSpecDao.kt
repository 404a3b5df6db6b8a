/*
 * Declares read and write operations on WorkManager WorkSpec records: lookups by id, name, state
 * or schedule, and updates to state, outputs, enqueue and schedule times. Most results are
 * nullable lists of nullable elements.
 */
package unnamed

import android.annotation.SuppressLint
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.impl.model.WorkSpec

/**
 * Silences lint's unknown-nullness check for the nullable platform types used throughout these
 * signatures.
 */
@SuppressLint("UnknownNullness")
interface WorkSpecDao {
    
    fun getEligibleWorkSpecs(schedulerLimit: Int): List<WorkSpec?>?
    
    fun getScheduledWorkSpecs(startingAt: Long): List<WorkSpec?>?
    
    fun getUnscheduledWorkSpecs(maxLimit: Int): List<WorkSpec?>?
    
    fun getWorkSpec(id: String?): WorkSpec?
    
    fun getWorkInfoPojosByName(name: String?): List<WorkSpec.WorkInfoPojo?>?
    
    fun getWorkSpecIdsByName(name: String?): List<String?>?
    
    fun getState(id: String?): WorkInfo.State?
    
    fun updateLastScheduleTime(id: String?, startTime: Long): Int
    
    fun getAllWorkSpecs(): List<WorkSpec?>?
    
    fun hasUnfinishedWork(): Boolean
    
    fun delete(id: String?)
    
    fun countAllWorkSpecs(): Int
    
    fun getRunningWorkSpecs(): List<WorkSpec?>?
    
    fun markCancelled(id: String?)

    /**
     * The argument order is state first and then id, unlike setOutput and setEnqueueTime, which
     * take id first.
     */
    fun setState(state: WorkInfo.State?, id: String?): Int
    
    fun getOutputs(id: String?): List<Data?>?
    
    fun insertWorkSpec(workSpec: WorkSpec?)
    
    fun getUnfinishedDependencyCount(id: String?): Int
    
    fun setOutput(id: String?, output: Data?)
    
    fun setEnqueueTime(id: String?, enqueueTime: Long)
    
    fun getRunAttemptCount(id: String?): Int
}
