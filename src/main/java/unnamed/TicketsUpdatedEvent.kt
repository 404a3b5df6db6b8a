package unnamed

/** Posted when the purchases changed on the server. */
class TicketsUpdatedEvent
