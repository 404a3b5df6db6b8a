package unnamed

internal object ConstraintTrackingHelper
{
    private val TAG: String = LogTagHelper.tagWithPrefix("ConstraintTrkngWrkr")

    fun getTag() : String
    {
        return TAG
    }

    // Despite the name, this completes the future with a success result; the Boolean is whether
    // set took effect.
    fun isSuccess(future: ResultFuture<androidx.work.c.a>) : Boolean
    {
        return hasSuccessResult(future)
    }

    fun isFailure(future: ResultFuture<androidx.work.c.a>) : Boolean
    {
        return hasFailureResult(future)
    }

    fun hasSuccessResult(future: ResultFuture<androidx.work.c.a>)  : Boolean
    {
        // set returns false when the future was already completed, so only the first result wins.
        return future.set(androidx.work.c.a.a())
    }

    fun hasFailureResult(future: ResultFuture<androidx.work.c.a>)  : Boolean
    {
        return future.set(androidx.work.c.a.b())
    }
}
