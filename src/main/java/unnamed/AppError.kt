/*
 * An Error subclass that carries a message and a cause.
 */
package unnamed

class AppError: Error {
    constructor(message: String?, cause: Throwable?): super(message, cause)
}
