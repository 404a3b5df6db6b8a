/*
 * Holds a value of type T, fixed at construction, over BaseRequest.
 */
package unnamed

abstract class CachedResponse<T>(val data: T) : BaseRequest()
