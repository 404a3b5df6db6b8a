/*
 * Shows a confirmation screen where the signed-in user enters a code and can either ask for it to
 * be resent or delete the account. Each button click cancels any earlier request of the same kind
 * and launches a ResendCodeTask or DeleteAccountTask through the base fragment. onTaskStarted and
 * onTaskFinished route by task tag to two handlers, which show a dialog, log out, mark the code
 * field or show a generic error, and hide the loading indicator on every path. When deletion
 * succeeds and the alert's listener fires, the session and stored stops are cleared and the host
 * activity, which onAttach requires to implement FragmentInteractionListener, is notified.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.MyApplication
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.rest.response.DataMessageResponse
import it.fenvivo.generic.rest.response.base.Response
import java.util.concurrent.Future

class DeleteAccountFragment : BaseFragment(), View.OnClickListener {

    /**
     * Handles to the pending delete and resend requests, kept so that a new click can cancel the
     * earlier request of the same kind before launching another.
     */
    private var deleteAccountFuture: Future<*>? = null
    private var resendCodeFuture: Future<*>? = null

    /**
     * Set to the host in onAttach and cleared in onDetach, so it is null while the fragment is
     * detached; onDeleteConfirmed checks for that.
     */
    var listener: FragmentInteractionListener? = null

    override fun getFlag(): Boolean
        {
            return false
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {


        val view = inflater.inflate(R.layout.fragment_delete_account_confirm, container, false)

        view.findViewById<AppCompatButton>(ViewIds.btn_resend_code)?.setOnClickListener(this)
        view.findViewById<AppCompatButton>(ViewIds.btn_delete)?.setOnClickListener(this)

        return view
    }


    override fun getScreenName(): String {
        return "elimina account"
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching to a host that does not implement FragmentInteractionListener throws a
        // RuntimeException; otherwise the host becomes the listener.
        if (context !is DeleteAccountFragment.FragmentInteractionListener) {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        } else {
            listener = context
        }
    }

    override fun onClick(view: View?) {
        val id = view?.id

        // A null view or any other id matches neither branch and is ignored.
        when(id) {
            R.id.btn_resend_code -> {
                resendCode()
            }
            R.id.btn_delete -> {
                deleteAccount()
            }
        }
    }

    override fun onTaskStarted(taskTag: String) {
        super.onTaskStarted(taskTag)

        // Both tasks show the same cancelable loading indicator; the tags only need telling apart
        // when the results arrive.
        if (taskTag == "hkHt1Wj") {
            showLoadingDefault(cancelable = true)
        } else if (taskTag == "i2f") {
            showLoadingDefault(cancelable = true)
        }
    }

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)

        // The first tag goes to the resend handler and the second to the delete handler; any other
        // tag is left to the base class.
        if (taskTag == "hkHt1Wj") {

            handleResendResponse(taskTag, response)
        } else if (taskTag == "i2f") {

            handleDeleteResponse(taskTag, response)
        }
    }

    override fun stopLoading() {}

    override fun retryTask(taskTag: String, page: Int) {}

    /**
     * Checks the response in order: success shows its message as an alert, unauthorized logs out,
     * and a server error message is shown as text. A null response or any other case falls through
     * to showError. Dialogs are only shown while the fragment is attached and started, because
     * they need attachedContext. The finally block hides the loading indicator even after the
     * early returns.
     */
    private fun handleResendResponse(taskTag: String, response: Response?) {
        try {
            if (response != null) {
                if (response.isSuccessful()) {
                    // The cast and the !! require a successful response to be a
                    // DataMessageResponse with a message; the finally block still hides loading if
                    // either one throws.
                    val message = (response as DataMessageResponse).message!!

                    if (isAttachedAndStarted) {
                        DialogHelper.showAlert(
                            attachedContext!!,
                            message,
                            false
                            )
                    }

                    return
                } else if (response.isUnauthorized()) {
                    logout()

                    return
                } else if (response.hasErrorMessage()) {
                    if (isAttachedAndStarted) {
                        DialogHelper.showAppMessageText(
                            attachedContext!!,
                            response.errorMessage!!
                            )
                    }

                    return
                }
            }

            showError(false, taskTag)
        } finally {
            hideLoading()
        }
    }

    /**
     * Follows the same order as handleResendResponse, with one extra check before the error
     * message: an otp header is set as the error on the code field, so the problem shows on the
     * field itself instead of in a dialog.
     */
    private fun handleDeleteResponse(taskTag: String, response: Response?) {
        try {
            if (response != null) {
                if (response.isSuccessful()) {
                    val message = (response as DataMessageResponse).message!!

                    if (isAttachedAndStarted) {
                        // The local cleanup runs only from this alert's callback, so local data is
                        // cleared only after the server has answered with success.
                        DialogHelper.showAlertWithListener(
                            attachedContext!!,
                            message,
                            false
                            ) { _, _ ->

                            onDeleteConfirmed()
                        }
                    }

                    return
                } else if (response.isUnauthorized()) {
                    logout()

                    return
                } else if (response.hasHeader("otp")) {
                    // The safe calls skip this without error when the view or the field is already
                    // gone.
                    view?.findViewById<AppCompatEditText>(ViewIds.et_otp)?.error = response.getHeader("otp")

                    return
                } else if (response.hasErrorMessage()) {
                    if (isAttachedAndStarted) {
                        DialogHelper.showAppMessageText(
                            attachedContext!!,
                            response.errorMessage!!
                            )
                    }

                    return
                }
            }

            showError(false, taskTag)
        } finally {
            hideLoading()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        DialogHelper.setAccessibleTitleRes(
            activity,
            R.string.delete_account
            )
    }

    /**
     * Sends the trimmed code from the field together with the session user's id; when there is no
     * user, an empty id is sent.
     */
    private fun deleteAccount() {
        // cancel any previous request
        cancelDeleteRequest()

        val user = AppSession.getInstance().getUser()

        val userId = user?.id ?: ""
        val deleteCode = view!!.findViewById<AppCompatEditText>(ViewIds.et_otp)
                .text
                ?.trim()
                .toString()

        val task = DeleteAccountTask(
            userId,
            deleteCode,
            appContext!!
            )

        // The returned Future is stored so that cancelDeleteRequest can stop this request if the
        // button is pressed again.
        deleteAccountFuture = launchTaskDefault(task, false)
    }

    private fun resendCode() {
        // cancel any previous request
        cancelResendRequest()

        val task = ResendCodeTask(
            appContext!!
            )

        resendCodeFuture = launchTaskDefault(task, false)
    }

    /**
     * Clears the stored token and user, resets the favourite-stop sync flag, and removes every
     * Stop from the box store before notifying the host. The store call is skipped if getBoxStore
     * returns null.
     */
    private fun onDeleteConfirmed() {
        AppSession.getInstance().clearToken()
        AppSession.getInstance().clearUser()
        AppSession.getInstance().setFavouritesStopsSync(false)

        MyApplication.getBoxStore()
            ?.boxFor(Stop::class.java)
            ?.removeAll()

        if (listener != null) {
            listener!!.onAccountDeleted()
        }
    }

    private fun cancelDeleteRequest() {
        cancelTask(deleteAccountFuture)
    }

    private fun cancelResendRequest() {
        cancelTask(resendCodeFuture)
    }

    /**
     * Snackbars are anchored to the coordinator inside this fragment's view, so calling this when
     * there is no view throws.
     */
    override fun getSnackbarParent(): CoordinatorLayout {
        return view!!.findViewById(ViewIds.coordinator)
    }

    interface FragmentInteractionListener {
        fun onAccountDeleted()
    }

    companion object {
        val TAG: String = DeleteAccountFragment::class.java.simpleName

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): Fragment {
            return DeleteAccountFragment().setArgumentsOnce(Bundle())
        }
    }
}
