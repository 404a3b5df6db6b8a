package unnamed

import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture as ResultFuture
import androidx.work.Logger as LogTagHelper

internal object ConstraintTrackingHelper
{
    private val TAG: String = LogTagHelper.tagWithPrefix("ConstraintTrkngWrkr")

    fun getTag() : String
    {
        return TAG
    }

    // Despite the name, this completes the future with a success result; the Boolean is whether
    // set took effect.
    fun isSuccess(future: ResultFuture<ListenableWorker.Result>) : Boolean
    {
        return hasSuccessResult(future)
    }

    fun isFailure(future: ResultFuture<ListenableWorker.Result>) : Boolean
    {
        return hasFailureResult(future)
    }

    fun hasSuccessResult(future: ResultFuture<ListenableWorker.Result>)  : Boolean
    {
        // set returns false when the future was already completed, so only the first result wins.
        return future.set(ListenableWorker.Result.success())
    }

    fun hasFailureResult(future: ResultFuture<ListenableWorker.Result>)  : Boolean
    {
        return future.set(ListenableWorker.Result.failure())
    }
}
