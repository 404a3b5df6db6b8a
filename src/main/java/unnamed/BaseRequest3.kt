/*
 * Abstract subtype of JobHolderService that adds no members of its own.
 */
package unnamed

internal abstract class BaseRequest3 : JobHolderService()
