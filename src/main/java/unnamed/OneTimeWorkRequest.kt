package unnamed

import android.os.Build
import androidx.work.ListenableWorker
import androidx.work.OverwritingInputMerger

/**
 * Represents a unit of work that needs to be run one-time only. Its
 * [Builder] merges inputs with an [OverwritingInputMerger].
 */
class OneTimeWorkRequest(
        builder: Builder
) : WorkRequest(builder.mId, builder.mWorkSpec, builder.mTags) {

    /**
     * Builder for [OneTimeWorkRequest]s.
     *
     * @param workerClass The [ListenableWorker] class to run for this [OneTimeWorkRequest]
     */
    class Builder(workerClass: Class<out ListenableWorker?>) : WorkRequest.Builder<Builder, OneTimeWorkRequest>(workerClass) {

        /**
         * Returns this builder, so chained setters from WorkRequest.Builder keep the Builder type.
         */
        override fun self(): Builder? {
            return this
        }

        override fun build(): OneTimeWorkRequest? {
            // On API 23 and up, a job that requires device idle cannot also carry backoff
            // criteria, so the combination is rejected when the request is built.
            if (isBackoffCriteriaSet &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mWorkSpec.constraints.requiresDeviceIdle()) {
                throw IllegalArgumentException(
                        "Cannot set backoff criteria on an idle mode job")
            }
            return OneTimeWorkRequest(this)
        }

        init {
            // Set when the builder is created, so every one-time request merges inputs with
            // OverwritingInputMerger unless it is changed later. With that merger, a later value
            // for the same key replaces an earlier one.
            mWorkSpec.inputMergerClassName = OverwritingInputMerger::class.java.name
        }
    }

    companion object {
        /**
         * Creates a [OneTimeWorkRequest] for the given [ListenableWorker] class.
         *
         * @param workerClass The [ListenableWorker] class to run for this [OneTimeWorkRequest]
         */
        @JvmStatic
        fun create(workerClass: Class<out ListenableWorker?>): OneTimeWorkRequest? {
            return Builder(workerClass)
                    .a()
        }
    }

}
