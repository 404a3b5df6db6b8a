// Stand-in for the Twitter SDK's entry point (the SDK is not served and its service is not rebuilt): it keeps the configuration it is given.
package unnamed

object TwitterInitializer {
    @Volatile
    var config: TwitterSetup? = null
        private set

    @JvmStatic
    fun initialize(setup: TwitterSetup) {
        config = setup
    }
}
