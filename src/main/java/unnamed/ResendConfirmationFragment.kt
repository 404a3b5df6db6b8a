/*
 * Shows the screen for an account that is not yet confirmed and lets the user ask for the
 * confirmation email to be sent again to the address passed in its arguments. A tap on the resend
 * button stops any earlier request and launches a new one. The base class then reports start and
 * finish through onTaskStarted and onTaskFinished, keyed by the task tag. On success the hosting
 * activity, which must implement OnResendListener, receives the message to display. Server errors
 * go to a dialog, and anything else goes to the generic error path.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.DataMessageResponse
import it.fenvivo.generic.rest.response.base.Response
import java.util.concurrent.Future

class ResendConfirmationFragment : BaseFragment(), View.OnClickListener {
    /**
     * Set in onCreate from the arguments, and read both when building the request and when
     * formatting the fallback success text.
     */
    private lateinit var email: String
    private var listener: OnResendListener? = null
    /**
     * Handle of the last launched resend, kept so that a new tap or cancelResend can stop it.
     */
    private var resendRequest: Future<*>? = null

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)

        when (taskTag) {
            "3389" -> handleResendResponse(taskTag, response)
        }
    }

    override fun onTaskStarted(taskTag: String) {
        super.onTaskStarted(taskTag)

        when (taskTag) {
            "3389" -> {
                // Logs the event and shows the default loader, which handleResendResponse hides in
                // its finally block.
                logEvent("resend_email")
                showLoadingDefault()
            }
        }
    }

    /**
     * Success passes message2, or the default text, to the listener. A failure carrying an error
     * message shows it in a dialog. A null response, or a failure without a message, falls through
     * to showError. The finally block runs on every path, including the early returns, so the
     * loader is hidden each time.
     */
    fun handleResendResponse(taskTag: String, response: Response?) {
        try {
            if (response != null) {
                if (response.isSuccess) {
                    val dr = response as DataMessageResponse
                    var msg: String? = dr.message2

                    // fall back to the default text, showing the address the email was sent to
                    if (msg == null) msg = getString(R.string.we_sent_you_confirmation_email, email)
                    // Skipped when the fragment is no longer attached and started, so a late
                    // result does not reach the host.
                    if (isAttachedAndStarted) listener?.showMessage(msg!!)
                    return
                } else if (response.hasErrorMessage()) {
                    if (isAttachedAndStarted) DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                    return
                }
            }

            showError(false, taskTag)
        } finally {
            hideLoading()
        }
    }

    fun resendEmail() {
        // Stops the previous request, if any, before starting another when the button is tapped
        // again.
        cancelResend()

        val r = EmailRequest2(email, appContext!!)
        resendRequest = launchTaskDefault(r, false)
    }

    fun cancelResend() {
        cancelTask(resendRequest)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails at attach time if the host cannot receive the success message.
        if (context is OnResendListener) listener = context else throw RuntimeException("$context must implement OnFragmentInteractionListener")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.B_RESEND_EMAIL -> resendEmail()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // newInstance puts the email under this key, and without it the fragment has no address to
        // resend to, so it throws.
        if (args == null || !args.containsKey(ARG_KEY_EMAIL)) throw RuntimeException("Missing parameter!")

        email = args.getString(ARG_KEY_EMAIL)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_account_not_active, container, false)
        v.findViewById<AppCompatButton>(ViewIds.B_RESEND_EMAIL).setOnClickListener(this)

        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that results arriving after detach do not call into the old activity.
        listener = null
    }

    fun onViewReady() {
    }

    override fun getScreenName(): String {
            return "account non confermato"
        }
    override fun getFlag(): Boolean? = false

    override fun getSnackbarParent(): CoordinatorLayout {
            // requireView throws outside the view's lifetime, and onResume calls this only while
            // the view exists.
            val v = requireView()
            return v.findViewById(ViewIds.COORDINATOR)
        }

    override fun onResume() {
        super.onResume()

        // Shown on every resume, so the hint reappears whenever the user returns to this screen.
        Snackbar.make(
            getSnackbarParent(),
            R.string.your_account_not_active_click_email, Snackbar.LENGTH_LONG
        ).show()
    }

    fun onTaskStarted(taskTag: String, page: Int) {
    }

    interface OnResendListener {
        fun showMessage(msg: String)
    }

    companion object {
        private val TAG = ResendConfirmationFragment::class.java.simpleName
        private const val ARG_KEY_EMAIL = "key_email"

        fun newInstance(email: String): Fragment {
            val args = Bundle()
            args.putString(ARG_KEY_EMAIL, email)

            val f = ResendConfirmationFragment()
            return f.setArgumentsOnce(args)
        }
    }
}
