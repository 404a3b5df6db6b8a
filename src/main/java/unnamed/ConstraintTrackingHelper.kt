/*
 * Holds a WorkManager log tag and helpers that complete a worker's SettableFuture with a success
 * or failure Result.
 */
package unnamed

import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.Logger

internal object ConstraintTrackingHelper
{
    private val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

    fun getTag() : String
    {
        return TAG
    }

    // Delegates to hasSuccessResult, so calling it completes the future with success instead of
    // only inspecting it.
    fun isSuccess(future: SettableFuture<ListenableWorker.Result>) : Boolean
    {
        return hasSuccessResult(future)
    }

    fun isFailure(future: SettableFuture<ListenableWorker.Result>) : Boolean
    {
        return hasFailureResult(future)
    }

    fun hasSuccessResult(future: SettableFuture<ListenableWorker.Result>)  : Boolean
    {
        // Returns false when the future was already completed, and the earlier result then stays.
        return future.set(ListenableWorker.Result.success())
    }

    fun hasFailureResult(future: SettableFuture<ListenableWorker.Result>)  : Boolean
    {
        return future.set(ListenableWorker.Result.failure())
    }
}
