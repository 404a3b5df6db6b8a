package unnamed

/**
 * Declaration order sets the ordinals, so reordering changes any ordinal-based values.
 */
enum class NetworkType {
    NOT_REQUIRED, CONNECTED, UNMETERED, NOT_ROAMING, METERED, TEMPORARILY_UNMETERED;
}
