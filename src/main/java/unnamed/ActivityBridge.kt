/*
 * Declares an internal BaseRequest subclass that adds no members of its own.
 */
package unnamed

internal class ActivityBridge : BaseRequest()
