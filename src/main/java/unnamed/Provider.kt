package unnamed

/**
 * Holder whose factory never supplies an instance.
 */
interface Provider {

    companion object {

        // No default implementation is available.
        fun provide(): Provider? = null

    }

}
