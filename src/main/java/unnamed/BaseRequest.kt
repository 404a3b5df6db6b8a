package unnamed

/**
 * Empty common base of the small holders that callers extend (cached responses, plain requests).
 */
abstract class BaseRequest
