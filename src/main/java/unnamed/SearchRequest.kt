/*
 * Passes a Boolean search flag straight to the CachedResponse superclass constructor.
 */
package unnamed

class SearchRequest(search: Boolean) : CachedResponse<Boolean?>(search)
