/*
 * A BaseFragment extension that gives every task result one branch order: null first, then
 * success, then unauthorized, so a success check always wins.
 */
package unnamed

import it.fenvivo.generic.rest.response.base.Response

/**
 * The usual handling of a finished task: the loading goes away; a success runs onSuccess, a
 * refused session onCancelled, no answer shows the connection error, any other answer
 * onAfterStatusReceived.
 */
fun BaseFragment.handleDefault(
    taskTag: String?,
    response: Response?,
    onSuccess: () -> Unit,
    animateSuccessResp: Boolean,
    timestamp: Int,
    onAfterStatusReceived: () -> Unit,
    onCancelled: () -> Unit
) {
    hideLoading()
    // The loading is hidden even when the fragment is no longer attached and started, but no
    // callback runs then.
    if (!isAttachedAndStarted) return
    when {
        response == null -> showError(true, taskTag ?: "", timestamp)
        response.isSuccess -> onSuccess()
        response.isUnauthorized -> onCancelled()
        else -> onAfterStatusReceived()
    }
}
