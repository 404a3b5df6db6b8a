/*
 * Shows the signed-in user's email as unverified. The user can ask for a new verification email,
 * or can pass a change of address to the host activity. A click on the send button starts a
 * ChangeEmailRequest through launchTaskDefault and keeps its Future, so a later click cancels the
 * earlier request first. onTaskStarted and onTaskFinished act only on one task tag: they show
 * loading and send the result to handleResponse. Results reach the host through the Listener it
 * must implement, which is set in onAttach and cleared in onDetach.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.DataMessageResponse
import it.fenvivo.generic.rest.response.base.Response
import java.util.concurrent.Future
import unnamed.AppSession as SessionManager

class EmailNotVerifiedFragment : BaseFragment(), View.OnClickListener {
    private var listener: Listener? = null
    /**
     * Future of the latest verification request. It is replaced on each send and cancelled through
     * cancelTask.
     */
    private var verifyTask: Future<*>? = null

    companion object {
        private val TAG = EmailNotVerifiedFragment::class.java.simpleName

        fun newInstance(): Fragment {
            return EmailNotVerifiedFragment().setArgumentsOnce(Bundle())
        }

        fun getTag(): String {
            return TAG
        }
    }

    override fun getFlag(): Boolean? {
        return false
    }

    override fun getScreenName(): String {
        return "vecchio account non confermato"
    }

    fun cancelVerificationTask() {
        cancelTask(verifyTask)
    }

    override fun getSnackbarParent(): CoordinatorLayout {
        // The fragment's view must exist. Before onCreateView, or after the view is destroyed, the
        // !! throws.
        return view?.findViewById<CoordinatorLayout>(ViewIds.coordinator)!!
    }

    // A missing response, or one that is neither a success, an unauthorized nor an error message, triggers a retry.
    fun handleResponse(taskTag: String, response: Response?) {
        // The finally block hides loading whichever branch runs, even when a cast or !! below
        // throws.
        try {
            when {
                response == null -> showError(false, taskTag)
                response.isSuccess() -> {
                    // A success is read as a DataMessageResponse with a non-null message2, which
                    // is passed to the listener if one is attached.
                    val message = (response as DataMessageResponse).message2!!
                    listener?.onMessage(message)
                }
                response.isUnauthorized() -> logout()
                response.hasErrorMessage() -> {
                    // The dialog needs an attached context. An error message that arrives while
                    // the fragment is not attached and started is dropped without a retry.
                    if (isAttachedAndStarted()) {
                        DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                    }
                }
                else -> showError(false, taskTag)
            }
        } finally {
            hideLoading()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting context must implement Listener; any other host makes attaching fail with a
        // RuntimeException.
        if (context is Listener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onClick(v: View?) {
        val id: Int? = v?.id

        // Only the send button starts a request. The "can't access email" text and the
        // change-email button both raise the same onActionRequested callback.
        if (id != null && id == ViewIds.sendVerificationEmailButton) {
            sendVerificationEmail()
        } else if (id != null && (id == ViewIds.cantAccessEmailText || id == ViewIds.changeEmailButton)) {
            listener?.onActionRequested()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.fragment_email_not_verified, container, false)
        // The text shows the session user's email; with no user, it is set to null.
        view?.findViewById<AppCompatTextView>(ViewIds.emailText)?.text =
            SessionManager.getInstance().getUser()?.email

        view?.findViewById<AppCompatButton>(ViewIds.sendVerificationEmailButton)?.setOnClickListener(this)

        view?.findViewById<AppCompatButton>(ViewIds.changeEmailButton)?.setOnClickListener(this)

        view?.findViewById<AppCompatTextView>(ViewIds.cantAccessEmailText)?.setOnClickListener(this)

        return view
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle("")
        DialogHelper.setAccessibleTitleRes(activity, R.string.verify_email)
    }

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)
        // Only this tag's results are handled here; other tags get only the base implementation.
        if (taskTag == "zEGO9t") {
            handleResponse(taskTag, response)
        }
    }

    override fun onTaskStarted(taskTag: String) {
        super.onTaskStarted(taskTag)
        if (taskTag == "zEGO9t") {
            showLoadingDefault(true)
        }
    }

    override fun retryTask(taskTag: String, page: Int) {
    }

    /**
     * Cancelling first means verifyTask always refers to the latest request. With no session user,
     * an empty email string is sent.
     */
    fun sendVerificationEmail() {
        cancelVerificationTask()
        val email = SessionManager.getInstance().getUser()?.email ?: ""
        val context = getAppContext()!!
        verifyTask = launchTaskDefault(ChangeEmailRequest(email, context), false)
    }

    override fun stopLoading() {
    }

    interface Listener {
        fun onMessage(message: String)

        fun onActionRequested()
    }
}
