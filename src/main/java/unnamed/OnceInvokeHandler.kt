package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

/**
 * Calls [handler] at most once, even when [cancel] is invoked several times or from several
 * threads.
 */
internal class OnceInvokeHandler(private val handler: (Throwable?) -> Unit) : BaseRequest3() {
    /**
     * AtomicIntegerFieldUpdater requires a volatile int field, which it looks up by this name.
     */
    @Volatile
    private var _invoked = 0

    override fun invoke(cause: Throwable?) {
        onCancel(cause)
    }

    override fun onCancel(cause: Throwable?) {
        // Only the caller that flips 0 to 1 runs the handler; concurrent or later calls see 1 and
        // return.
        if (invokedUpdater.compareAndSet(this, 0, 1)) {
            handler(cause)
        }
    }

    companion object {
        val invokedUpdater: AtomicIntegerFieldUpdater<OnceInvokeHandler> = AtomicIntegerFieldUpdater.newUpdater(
            OnceInvokeHandler::class.java,
            OnceInvokeHandler::_invoked.name
        )
    }
}
