package unnamed

open class RemovableNode : kotlinx.coroutines.internal.a() {
    /**
     * Always false here; open subclasses may override it again.
     */
    override fun l(): Boolean = false
}
