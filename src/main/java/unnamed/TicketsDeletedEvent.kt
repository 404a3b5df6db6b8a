package unnamed

/** Posted when selected tickets were deleted. */
class TicketsDeletedEvent
