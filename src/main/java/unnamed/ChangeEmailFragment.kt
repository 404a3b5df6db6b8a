/*
 * Screen where the user types a new email address and submits it as a ChangeEmailRequest. A
 * TextWatcher keeps isEmailValid in step with the field; it is registered in onResume and removed
 * in onPause. A click on the reset button either marks the field with an error or launches the
 * request. The task callbacks react only to the "zEGO9t" tag: they show loading when it starts and
 * pass the result to handleResponse. The host activity must implement
 * OnFragmentInteractionListener, which onAttach enforces.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import biz.zetesis.busfinderdroid.R

import it.fenvivo.generic.rest.response.DataMessageResponse
import it.fenvivo.generic.rest.response.base.Response

import java.util.concurrent.Future

class ChangeEmailFragment : BaseLocationFragment(), TextWatcher, View.OnClickListener {

    @JvmField
    var pendingRequest: Future<*>? = null
    @JvmField
    var listener: OnFragmentInteractionListener? = null
    @JvmField
    var isEmailValid: Boolean = false

    fun onTaskPageChanged(taskTag: String, page: Int) {}

    override fun onTaskStarted(taskTag: String) {
        super.onTaskStarted(taskTag)
        // Only this tag drives the loading indicator, and other tags reach just the superclass.
        if (taskTag == "zEGO9t") {
            showLoadingDefault(true)
        }
    }

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)
        if (taskTag == "zEGO9t") {
            handleResponse(taskTag, response)
        }
    }

    override fun getScreenName(): String = "modifica email vecchio account"

    fun isRefreshable(): Boolean = false

    //region Fragment methods
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_change_email, container, false)
        view?.findViewById<AppCompatButton>(ViewIds.btn_reset_email)?.setOnClickListener(this)
        return view
    }

    override fun onResume() {
        super.onResume()
        val emailView = requireView().findViewById<AppCompatEditText>(ViewIds.et_email)
        // Validity is recomputed from the text present at resume, because edits made while the
        // watcher was removed in onPause were not observed.
        updateEmailValidity(emailView.text)
        // Paired with the removal in onPause, so one watcher is registered per resume instead of
        // one more stacking up on each return to the screen.
        emailView.addTextChangedListener(this)
        DialogHelper.setAccessibleTitleRes(activity, R.string.change_email)
    }

    override fun onPause() {
        val emailView = requireView().findViewById<AppCompatEditText>(ViewIds.et_email)
        emailView.removeTextChangedListener(this)
        super.onPause()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // Fails at attach time, so later code can treat a missing listener only as the state
            // after onDetach.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
    //endregion

    //region TextWatcher
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Null text is validated as an empty string rather than being skipped.
        isEmailValid = EmailValidator.isValidEmail(s ?: "")
    }

    override fun afterTextChanged(s: Editable?) {}
    //endregion

    fun onInitViews() {}

    override fun getSnackbarParent(): CoordinatorLayout = requireView().findViewById(ViewIds.coordinator)

    //region View.OnClickListener method
    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_reset_email) {
            if (isEmailValid) {
                submitChange()
            } else {
                requireView().findViewById<AppCompatEditText>(ViewIds.et_email).error = getString(R.string.not_valid_email)
            }
        }
    }
    //endregion

    fun updateEmailValidity(text: CharSequence?) {
        isEmailValid = EmailValidator.isValidEmail(text ?: "")
    }

    fun submitChange() {
        cancelPendingRequest()
        // The address is trimmed before sending, while the validity check ran on the untrimmed
        // text.
        val emailInput = requireView().findViewById<AppCompatEditText>(ViewIds.et_email).text.toString().trim()
        launchTaskDefault(ChangeEmailRequest(emailInput, getAppContext()!!), false)
    }

    /**
     * Checks run in a fixed order and the first match wins; for example, an unauthorized response
     * that also carries an "email" header logs out and never shows the field error.
     */
    fun handleResponse(taskTag: String, response: Response?) {
        try {
            if (null != response) {
                if (response.isSuccess()) {
                    // A successful response is cast to DataMessageResponse, and a null message
                    // falls back to the default "email sent" string.
                    val msg = (response as DataMessageResponse).message
                        ?: getString(R.string.we_sent_email_to_set_new_password)
                    listener?.onPasswordResetSent(msg)
                    return
                }
                if (response.isUnauthorized()) {
                    logout()
                    return
                }
                // A header named "email" is treated as a field error, and its value is shown
                // directly on the input.
                if (response.hasHeader("email")) {
                    requireView().findViewById<AppCompatEditText>(ViewIds.et_email).error = response.getHeader("email")
                    return
                }
                if (response.hasErrorMessage()) {
                    // The dialog appears only while attached and started; otherwise the message is
                    // dropped, but the return still skips the generic error.
                    if (isAttachedAndStarted) {
                        DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                    }
                    return
                }
            }
            // Reached for a null response or for a failure that none of the checks above matched.
            showError(false, taskTag)
        } finally {
            // The finally block hides loading on every path, including the early returns and any
            // exception from the cast.
            hideLoading()
        }
    }

    fun cancelPendingRequest() = cancelTask(pendingRequest)

    interface OnFragmentInteractionListener {
        fun onPasswordResetSent(msg: String)
    }

    companion object {
        fun newInstance(): Fragment = ChangeEmailFragment()
    }
}
