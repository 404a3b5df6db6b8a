package unnamed

/**
 * Marks a list adapter whose list gets the scroll bar's indicator.
 */
interface ScrollbarAdapter
