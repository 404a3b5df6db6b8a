/*
 * Runs the given callable on the Facebook SDK executor as soon as the object is built, stores its
 * return value in result and counts down a one-shot latch when it ends.
 */
package unnamed

import com.facebook.FacebookSdk
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.FutureTask

class SyncResultHolder<T>(callable: Callable<T>) {
    var result: T? = null
    private var latch: CountDownLatch? = CountDownLatch(1)

    init {
        val task = FutureTask(
            Callable<Void?> {
                try {
                    // call the callable that was passed to this holder class
                    result = callable.call()
                } finally {
                    // The finally block counts the latch down even when the callable throws, and
                    // in that case result stays null.
                    latch?.countDown()
                }
                null
            }
        )
        FacebookSdk.getExecutor().execute(task)
    }
}
