// Stand-in for customview-poolingcontainer's listener holder (not on the class path): release runs the listeners, last added first.
package unnamed

class PoolingContainerListenerHolder {
    private val listeners = ArrayList<Runnable>()

    fun onRelease() {
        for (i in listeners.lastIndex downTo 0) listeners[i].run()
    }
}
