/*
 * Narrows any throwable to the wrapped ApiException with as?, giving null for other kinds and for
 * null input.
 */
package unnamed

import org.xms.g.common.api.ApiException

object ApiExceptionHelper {

    /** The throwable as an ApiException, or null when it is of another kind. */
    @JvmStatic
    fun fromThrowable(e: Throwable?): ApiException? = e as? ApiException
}
