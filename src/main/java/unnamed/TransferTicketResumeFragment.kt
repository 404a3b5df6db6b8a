/*
 * Confirmation screen for transferring a ticket purchase to an email address. newInstance stores
 * the email and the purchase as JSON arguments, and onCreate reads them back. The email is then
 * displayed, and two buttons either submit a TicketEmailRequest or ask the host to change the
 * email. Task callbacks react only to the "0zlKMtw4" tag, showing loading and routing the result
 * to handleResponse. On success that method clears valid tickets from TicketCache and notifies the
 * host, which must implement the listener interface checked in onAttach.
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

import it.fenvivo.generic.rest.response.base.Response

import java.util.concurrent.Future

class TransferTicketResumeFragment : BaseLocationFragment(), View.OnClickListener {

    @JvmField
    var pendingRequest: Future<*>? = null
    lateinit var email: String
    lateinit var purchase: Purchase
    @JvmField
    var listener: OnTransferTicketResumeFragmentInteractionListener? = null

    fun onTaskPageChanged(taskTag: String, page: Int) {}

    override fun onTaskStarted(taskTag: String) {
        // Neither task callback calls its superclass counterpart, so only this tag-specific
        // handling runs.
        if (taskTag == "0zlKMtw4") {
            showLoadingDefault(true)
        }
    }

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        if (taskTag == "0zlKMtw4") {
            handleResponse(taskTag, response)
        }
    }

    override fun getScreenName(): String = "transfer_ticket_resume"

    fun isRefreshable(): Boolean = false

    //region Fragment methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Both arguments are checked before reading, so a fragment built without newInstance fails
        // here rather than later on a null.
        if (!hasAllArguments(PARAM_EMAIL, PARAM_PURCHASE)) {
            throw RuntimeException("Missing parameters!!")
        }
        email = requireArguments().getString(PARAM_EMAIL)!!
        val purchaseJson = requireArguments().getString(PARAM_PURCHASE)
        // The purchase is rebuilt from the JSON string written by newInstance, so the arguments
        // Bundle holds only strings.
        purchase = JsonUtils.fromJson<Purchase>(purchaseJson!!, Purchase::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_transfer_ticket_resume, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // email was assigned in onCreate, which runs before onViewCreated, so the lateinit is
        // already set here.
        requireView().findViewById<AppCompatTextView>(ViewIds.tv_email).setText(email)
        requireView().findViewById<AppCompatButton>(ViewIds.btn_transfer_ticket).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(ViewIds.btn_change_email).setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = if (context is OnTransferTicketResumeFragmentInteractionListener) {
            context
        } else {
            throw RuntimeException(context.toString() + " must implement OnTransferTicketResumeFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }
    //endregion

    fun onInitViews() {}

    override fun getSnackbarParent(): CoordinatorLayout = requireView().findViewById(ViewIds.coordinator)

    fun cancelPendingRequest() {
        cancelTask(pendingRequest)
    }

    //region View.OnClickListener method
    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_transfer_ticket) {
            submitTransfer()
        } else if (v?.id == R.id.btn_change_email) {
            listener?.onChangeEmailRequested()
        }
    }
    //endregion

    fun handleResponse(taskTag: String, response: Response?) {
        try {
            if (null != response) {
                if (response.isSuccess()) {
                    // Valid tickets are dropped from the cache before the host is notified, so the
                    // host sees the updated cache.
                    TicketCache.getInstance().removeValid()
                    listener?.onTransferSucceeded(getString(R.string.ticket_transfer_successful))
                    return
                }
                if (response.isUnauthorized()) {
                    logout()
                    return
                }
                if (response.hasErrorMessage()) {
                    // The message dialog appears only while added; otherwise it is dropped, and
                    // the return still skips the generic error.
                    if (isAdded) {
                        DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                    }
                    return
                }
            }
            // Reached for a null response or for a failure that none of the checks above matched.
            showError(false, taskTag)
        } finally {
            // The finally block hides loading on every exit path, including the early returns.
            hideLoading()
        }
    }

    fun submitTransfer() {
        cancelPendingRequest()
        // Any earlier request is cancelled first, and the new future is stored so the next submit
        // can cancel it; purchase.id!! throws if the purchase has no id.
        pendingRequest = launchTaskDefault(
            TicketEmailRequest(getAppContext()!!, purchase.id!!, email),
            false
        )
    }

    interface OnTransferTicketResumeFragmentInteractionListener {
        fun onTransferSucceeded(msg: String)

        fun onChangeEmailRequested()
    }

    companion object {
        /**
         * These keys are shared by newInstance and onCreate, and both must be present for onCreate
         * to succeed.
         */
        private const val PARAM_EMAIL = "param.email"
        private const val PARAM_PURCHASE = "param.purchase"

        fun newInstance(email: String, purchase: Purchase): Fragment {
            val fragment = TransferTicketResumeFragment()
            val args = Bundle()
            args.putString(PARAM_EMAIL, email)
            args.putString(PARAM_PURCHASE, JsonUtils.toJson(purchase))
            return fragment.setArgumentsOnce(args)
        }
    }
}
