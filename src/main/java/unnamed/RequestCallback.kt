/*
 * Receives the outcome of a request: a FacebookException error, a cancellation, or a typed result.
 */
package unnamed

import com.facebook.FacebookException

interface RequestCallback<RESULT> {
    fun onError(error: FacebookException)
    fun onCancel()
    fun onSuccess(result: RESULT)
}
