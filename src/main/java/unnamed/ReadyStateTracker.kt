package unnamed

/**
 * Queue of ScheduledTask entries, built with the flag set to false.
 */
class ReadyStateTracker : ConcurrentQueue<ScheduledTask>(false)
