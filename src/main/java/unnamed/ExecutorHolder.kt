package unnamed

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ExecutorHolder {

    companion object {
        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
        /**
         * With 4 processors this gives 5 core threads and at most 9 in total.
         */
        private val CORE_POOL_SIZE = CPU_COUNT + 1
        private val MAX_POOL_SIZE = 2 * CPU_COUNT + 1

        private var executor: ThreadPoolExecutor? = null

        fun getOrCreateExecutor(): ThreadPoolExecutor {
            if (ExecutorHolder.executor == null) {
                // Checked again inside the lock so only the first caller creates the pool.
                synchronized(ThreadPoolExecutor::class.java) {
                    if (ExecutorHolder.executor == null) {
                        // Threads above the core size end after 10 seconds idle.
                        ExecutorHolder.executor =
                            ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 10, TimeUnit.SECONDS, LinkedBlockingQueue())
                    }
                }
            }
            return ExecutorHolder.executor!!
        }
    }
}
