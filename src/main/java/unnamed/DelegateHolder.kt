package unnamed

/**
 * Gives access to the Delegate held by the implementing object.
 */
interface DelegateHolder {

    fun getDelegate(): Delegate
}
