package unnamed

/**
 * The source that triggered the flush.
 */
enum class FlushTrigger {
    /** Explicit flush */
    EXPLICIT,

    /** Timer-based flush */
    TIMER,

    /** Flush after a session change */
    SESSION_CHANGE,

    /** Flush of persisted events */
    PERSISTED_EVENTS,

    /** Flush after reaching an event threshold */
    EVENT_THRESHOLD,

    /** Eager flush after a flushing event */
    EAGER_FLUSHING_EVENT,
}
