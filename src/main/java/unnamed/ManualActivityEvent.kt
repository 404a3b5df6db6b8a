/*
 * A CachedResponse whose nullable Boolean data is fixed at null.
 */
package unnamed

class ManualActivityEvent protected constructor(): CachedResponse<Boolean?>(null)
