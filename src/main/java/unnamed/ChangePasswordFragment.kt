/*
 * Runs a change-password screen with three fields: watchers added in onResume and removed in
 * onPause keep three validity flags current as the user types. The done menu item submits only
 * when every flag holds, and otherwise sets error text on the failing fields. Submission launches
 * a ChangePasswordRequest as a task. The task callbacks for one tag show loading and then pass the
 * Response to handleChangeResponse. A success is reported to the host, which must implement
 * ChangePasswordListener.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.base.Response
import java.util.concurrent.Future

class ChangePasswordFragment : BaseFragment() {

    /**
     * Set from the host context in onAttach and cleared in onDetach, so callers use a safe call.
     */
    private var listener: ChangePasswordListener? = null
    /**
     * Passed to cancelTask before every submission.
     */
    private var pendingRequest: Future<*>? = null

    /**
     * Each access looks the view up again, so requireView throws if it is read while the fragment
     * has no view.
     */
    private val et_current_password: AppCompatEditText get() = requireView().findViewById(R.id.et_current_password)
    private val et_new_password: AppCompatEditText get() = requireView().findViewById(R.id.et_new_password)
    private val et_confirm_new_password: AppCompatEditText get() = requireView().findViewById(R.id.et_confirm_new_password)

    /**
     * The watchers and refreshValidation update these flags, and submission needs all three to be
     * true.
     */
    private var hasCurrentPassword = false
    private var newPasswordValid = false
    private var passwordsMatch = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement ChangePasswordListener fails at once.
        if (context is ChangePasswordListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing the menu first removes items contributed earlier, so only the done action
        // remains.
        menu.clear()
        inflater.inflate(R.menu.menu_done, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.mm_done) {
            // For example, current "abc", new "12345678" and confirm "12345678" submit. With a new
            // password of "1234567", the new field gets an error and the confirm error is held
            // back.
            if (hasCurrentPassword && newPasswordValid && passwordsMatch) {
                DialogHelper.hideKeyboard(attachedContext!!, et_current_password, et_new_password, et_confirm_new_password)
                submitPasswordChange()
            } else {
                if (!hasCurrentPassword) {
                    et_current_password.error = getString(R.string.password_must_be_8_chars)
                }
                if (!newPasswordValid) {
                    et_new_password.error = getString(R.string.password_must_be_8_chars)
                }
                if (newPasswordValid && !passwordsMatch) {
                    et_confirm_new_password.error = getString(R.string.passwords_dont_match)
                }
            }
            // Returning true consumes the done item even when validation fails.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Removing the watchers here and adding them in onResume stops them from stacking up over
        // repeated pause and resume cycles.
        et_current_password.removeTextChangedListener(currentPasswordWatcher)
        et_new_password.removeTextChangedListener(newPasswordWatcher)
        et_confirm_new_password.removeTextChangedListener(confirmPasswordWatcher)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        DialogHelper.setAccessibleTitleRes(activity, R.string.edit_password)
        et_current_password.addTextChangedListener(currentPasswordWatcher)
        et_new_password.addTextChangedListener(newPasswordWatcher)
        et_confirm_new_password.addTextChangedListener(confirmPasswordWatcher)
        // The watchers miss text restored or changed while paused, so the flags are recomputed
        // from the fields' current contents.
        refreshValidation()
    }

    override fun onTaskStarted(taskTag: String) {
        super.onTaskStarted(taskTag)
        // Only this tag turns on the loading indicator.
        if (taskTag == "VTu86") {
            showLoadingDefault(true)
        }
    }

    fun onTaskProgress(taskTag: String, page: Int) {
        // not used
    }

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)
        if (taskTag == "VTu86") {
            handleChangeResponse(taskTag, response)
        }
    }

    /**
     * Only onTextChanged does work, because it receives the field's whole new text.
     */
    private val currentPasswordWatcher = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            // not used
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // not used
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            validateCurrentPassword(p0)
        }
    }

    private val newPasswordWatcher = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            // not used
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // not used
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            validateNewPassword(p0)
        }
    }

    private val confirmPasswordWatcher = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            // not used
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // not used
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            updateConfirmMatch(p0)
        }
    }

    /**
     * Returns null when the fragment has no view.
     */
    override fun getSnackbarParent(): CoordinatorLayout? {
        return view?.findViewById(ViewIds.coordinator)
    }

    override fun getFlag(): Boolean {
        return false
    }

    fun onFragmentReady() {
    }

    fun getTitle(): String {
        return "modifica passowrd"
    }

    interface ChangePasswordListener {
        fun onPasswordChanged()
    }

    private fun submitPasswordChange() {
        cancelPendingRequest()

        val currentPassword = et_current_password.text ?: ""
        val newPassword = et_new_password.text ?: ""

        // Any earlier request is cancelled first, and the raw field contents are sent.
        launchTaskDefault(
            ChangePasswordRequest(currentPassword, newPassword, getAppContext()!!),
            false
        )
    }

    private fun cancelPendingRequest() {
        cancelTask(pendingRequest)
    }

    /**
     * Compares against the new-password field's current text, so the passwords never count as
     * matching while the new one is invalid.
     */
    private fun updateConfirmMatch(text: CharSequence?) {
        val newPassword = et_new_password.text.toString()
        passwordsMatch = newPasswordValid && newPassword == text.toString()
    }

    private fun refreshValidation() {
        // The text is trimmed only on this path, so a field holding only spaces leaves
        // hasCurrentPassword false after resume.
        validateCurrentPassword(et_current_password.text?.trim())
        validateNewPassword(et_new_password.text)
        updateConfirmMatch(et_confirm_new_password.text)
    }

    private fun validateNewPassword(text: CharSequence?) {
        // The check length > 7 means at least 8 characters, so "abcdefgh" passes and "abcdefg"
        // fails.
        newPasswordValid = text != null && text.length > 7
        // The match is recomputed here because editing the new password can create or break a
        // match, and the confirm watcher fires only on edits to its own field.
        passwordsMatch = newPasswordValid && et_confirm_new_password.text.toString() == text.toString()
    }

    private fun validateCurrentPassword(text: CharSequence?) {
        hasCurrentPassword = text != null && text.isNotEmpty()
    }

    /**
     * The branches are tried in order: success, field errors in headers, unauthorized, then an
     * error message. The finally block hides loading on every path, including when an exception is
     * thrown.
     */
    private fun handleChangeResponse(taskTag: String, response: Response?) {
        try {
            if (response != null) {
                when {
                    response.isSuccess -> {
                        listener?.onPasswordChanged()
                    }
                    response.hasHeaders() -> {
                        val headers = response.headers!!
                        // The header keys name the field that gets the server's error text.
                        if (headers.containsKey("current_password")) {
                            et_current_password.error = headers["current_password"]
                        }
                        if (headers.containsKey("new_password")) {
                            et_new_password.error = headers["new_password"]
                        }
                    }
                    response.isUnauthorized -> {
                        logout()
                    }
                    response.hasErrorMessage() -> {
                        // The dialog is shown only while the fragment is attached and started,
                        // because it needs attachedContext.
                        if (isAttachedAndStarted) {
                            DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                        }
                    }
                    else -> {
                        hideLoading()
                    }
                }
            } else {
                hideLoading()
            }
        } finally {
            hideLoading()
        }
    }

    companion object {
        /**
         * Uses the simple class name as a tag.
         */
        val TAG: String = ChangePasswordFragment::class.java.simpleName

        fun newInstance(): Fragment {
            return ChangePasswordFragment()
        }
    }
}
