package unnamed

import unnamed.recoverState as recoverResult
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.intrinsics.intercepted

internal class ResumeOnce<T> : ResumableTask<T>() {

    companion object {
        /**
         * Updates the volatile _decision by field name: 0 undecided, 1 suspended, 2 resumed.
         */
        private val decisionUpdater =
            AtomicIntegerFieldUpdater.newUpdater(ResumeOnce::class.java, "_decision")
    }
    @Volatile
    private var _decision = 0

    override fun afterResume(state: Any?) {
        // True means the result arrived before suspension, so nothing is dispatched here.
        if (claimDecision()) return
        // Dispatch to the intercepted delegate
        delegate.intercepted().resumeCancellable(recoverResult(state, delegate))
    }

    override fun afterCompletion(state: Any?) {
        // Completion is handled exactly like a resume.
        afterResume(state)
    }

    // returns true if resumed before suspension, false if already suspended
    fun claimDecision(): Boolean {
        while (true) { // lock-free loop on state
            val decision = this._decision // volatile read
            when (decision) {
                // The CAS from 0 to 2 loses only to a concurrent change, after which the loop
                // reads the new value.
                0 -> if (decisionUpdater.compareAndSet(this, 0, 2)) return true
                // Already suspended, so the caller must dispatch the result.
                1 -> return false // already suspended
                else -> error("Already resumed") // impossible
            }
        }
    }
}
