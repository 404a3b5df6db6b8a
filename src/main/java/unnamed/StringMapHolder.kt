/*
 * Wraps a string-to-string map in the cached response type.
 */
package unnamed

class StringMapHolder(data: Map<String, String>): CachedResponse<Map<String, String>>(data)
