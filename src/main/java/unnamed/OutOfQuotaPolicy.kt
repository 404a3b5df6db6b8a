package unnamed

/**
 * Declaration order sets the ordinals, so reordering changes any ordinal-based values.
 */
enum class OutOfQuotaPolicy {
    RUN_AS_NON_EXPEDITED_WORK_REQUEST, DROP_WORK_REQUEST;
}
