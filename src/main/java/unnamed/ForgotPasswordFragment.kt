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

/**
 * A [Fragment] subclass.
 * Use the [ForgotPasswordFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ForgotPasswordFragment : BaseLocationFragment(), View.OnClickListener {
    /**
     * Gates the reset button. It is recomputed on every text change and again on resume.
     */
    private var emailValid = false
    private var resetRequest: Future<*>? = null

    private var listener: OnFragmentInteractionListener? = null

    private val textWatcher: TextWatcher =
        object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                emailValid =
                    EmailValidator.isValidEmail(s?.trim() ?: "")
                requireView().findViewById<AppCompatButton>(R.id.btn_reset_password).isEnabled =
                    emailValid
            }

            override fun afterTextChanged(s: Editable?) {
                // do nothing
            }
        }


    override fun onTaskFinished(taskTag: String, response: Response?, state: Int) {
        super.onTaskFinished(taskTag, response, state)

        // Only the reset task started by requestPasswordReset is handled here. Other tags are left
        // to the base class.
        if (taskTag == "tD44") {
            handleResponse(taskTag, response)
        }
    }

    override fun onTaskStarted(taskTag: String) {
        super.onTaskStarted(taskTag)

        if (taskTag == "tD44") {
            showLoadingDefault(true)
        }
    }

    /**
     * Branches are checked in order: success, unauthorized, per-field errors in headers, then a
     * general error message. The finally block hides the loading state even when a cast or a !!
     * here throws.
     */
    fun handleResponse(taskTag: String, response: Response?) {
        try {
            if (response != null) {
                if (response.isSuccess()) {
                    // A successful reset response must be a DataMessageResponse, or this cast
                    // throws.
                    val dataResponse = response as DataMessageResponse

                    if (listener != null) {
                        val message = dataResponse.message2
                        listener!!.onMessageReceived(message!!)
                    }
                } else if (response.isUnauthorized()) {
                    logout()
                } else if (response.hasHeaders()) {
                    val headers = response.headers
                    // A server error keyed "email" is shown inline on the email field rather than
                    // as a dialog.
                    if (headers!!.containsKey("email")) {
                        requireView().findViewById<AppCompatEditText>(R.id.edit_email).error =
                            headers.get("email") as String?
                    }
                } else if (response.hasErrorMessage()) {
                    // The dialog needs the attached context, so it is skipped when the fragment is
                    // detached or not started.
                    if (isAttachedAndStarted()) {
                        DialogHelper.showAppMessageText(
                            attachedContext!!,
                            response.errorMessage!!
                        )
                    }
                } else {
                    showError(false, taskTag)
                }
            } else {
                showError(false, taskTag)
            }
        } finally {
            hideLoading()
        }
    }

    fun requestPasswordReset() {
        // Any earlier pending reset is cancelled first, so repeated taps do not leave older
        // requests running.
        cancelRequest()

        val email =
            requireView().findViewById<AppCompatEditText>(R.id.edit_email).text.toString()
                .trim()
                .lowercase()

        // The Future is kept so that cancelRequest can cancel this request later.
        resetRequest = launchTaskDefault(EmailRequest(email, getAppContext()!!), false)
    }

    /**
     * Requires the host context to implement [OnFragmentInteractionListener].
     *
     * @param context Context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This fails at attach time, so a host without the listener is caught before any response
        // arrives.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString()
                        + " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_reset_password) {
            requestPasswordReset()
        }
    }

    /**
     * Inflates the fragment layout and wires the reset button to this fragment.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container          The parent view used to generate the LayoutParams of the view.
     * @param savedInstanceState The saved state, if any.
     * @return Return the View for the fragment's UI.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_forgot_password, container, false)

        v.findViewById<AppCompatButton>(R.id.btn_reset_password).setOnClickListener(this)

        return v
    }

    /**
     * Called when the fragment is no longer attached to its activity.
     */
    override fun onDetach() {
        super.onDetach()
        // The host reference is dropped so the detached fragment no longer holds the activity.
        listener = null
    }

    override fun stopLoading() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        // The watcher is removed here and added again in onResume, so it is registered once per
        // resumed period.
        requireView().findViewById<AppCompatEditText>(R.id.edit_email).removeTextChangedListener(textWatcher)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val editEmail = requireView().findViewById<AppCompatEditText>(R.id.edit_email)
        editEmail.addTextChangedListener(textWatcher)

        // Text may have changed while the watcher was detached, so validity is re-evaluated
        // instead of trusting the old flag.
        emailValid =
            EmailValidator.isValidEmail(editEmail.getText()?.trim() ?: "")
        requireView().findViewById<AppCompatButton>(R.id.btn_reset_password).isEnabled = emailValid

        DialogHelper.setAccessibleTitleRes(activity, R.string.forgot_password)
    }

    fun shouldShowBottomBar(): Boolean {
        return false
    }

    override fun getSnackbarParent(): CoordinatorLayout {
        return getView()?.findViewById<CoordinatorLayout>(R.id.coordinator)!!
    }

    override fun getScreenName(): String {
        return "password dimenticata"
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        fun onMessageReceived(message: String)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment ForgotPasswordFragment.
         */
        fun newInstance(): Fragment {
            val fragment: ForgotPasswordFragment = ForgotPasswordFragment()
            val args = Bundle()
            return fragment.setArgumentsOnce(args)
        }
    }

    fun cancelRequest() {
        cancelTask(resetRequest)
    }

    fun onTaskProgress(taskTag: String, state: Int) {

    }
}
