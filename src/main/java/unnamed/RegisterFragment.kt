/*
 * Shows a sign-up form with email, password and confirmation fields, keeps their validity in three
 * flags and, on the create-account click, launches a registration task. Text watchers added in
 * onResume and removed in onPause recompute the flags on each edit, while the create-account
 * button's enabled state follows only the terms checkbox. On click, failed checks put error text
 * on the fields; otherwise the keyboard is hidden and a RegisterTask is launched after cancelling
 * any earlier one. The base class reports task start and finish by tag, which shows a loading
 * indicator and then sends the response to success, per-field errors, a message dialog or a
 * generic error.
 */
package unnamed

import androidx.core.content.ContextCompat
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import biz.zetesis.busfinderdroid.R

import it.fenvivo.generic.rest.response.accounts.RegisterResponse
import it.fenvivo.generic.rest.response.base.Response

import java.util.Locale
import java.util.concurrent.Future

class RegisterFragment: BaseLocationFragment(), View.OnClickListener {

    /**
     * Set by validateEmail and read only when create-account is clicked, not for the button state.
     */
    private var emailValid = false
    /**
     * True when the password has at least 8 characters (length greater than 7).
     */
    private var passwordValid = false
    /**
     * Can be true only if passwordValid also holds, so two empty fields never count as matching;
     * both the password and confirm watchers recompute it.
     */
    private var passwordsMatch = false
    /**
     * Set from the host context in onAttach and cleared in onDetach; every call uses ?. so events
     * after detach are dropped.
     */
    private var listener: RegisterListener? = null
    /**
     * Future of the last launched register task, handed to cancelTask before a new submission.
     */
    private var pendingRequest: Future<*>? = null
    /**
     * Copied from the arguments in onCreate; decides whether the skip menu item is inflated.
     */
    private var allowSkip = false

    private val emailWatcher = object: TextWatcher {

        override fun beforeTextChanged(cs: CharSequence?, i1: Int, i2: Int, i3: Int) {
            // Nothing
        }

        override fun onTextChanged(cs: CharSequence?, i1: Int, i2: Int, i3: Int) {
            // Nothing
        }

        override fun afterTextChanged(cs: Editable?) {
            // The email is trimmed before validation, so surrounding spaces don't make it invalid;
            // onClick trims the same way before submitting.
            cs?.trim()?.also {
                validateEmail(it)
                refreshSubmitButton()
            }
        }

    }
    private val passwordWatcher = object: TextWatcher {

        override fun beforeTextChanged(cs: CharSequence?, i1: Int, i2: Int, i3: Int) {
            // Nothing
        }

        override fun onTextChanged(cs: CharSequence?, i1: Int, i2: Int, i3: Int) {
            // Nothing
        }

        override fun afterTextChanged(cs: Editable?) {
            if (cs != null) {
                // Unlike the email, the password is checked untrimmed, so spaces count toward the
                // 8-character minimum.
                validatePassword(cs)
                refreshSubmitButton()
            }
        }

    }

    private val confirmWatcher = object: TextWatcher {

        override fun beforeTextChanged(cs: CharSequence?, i1: Int, i2: Int, i3: Int) {
            // Nothing
        }

        override fun onTextChanged(cs: CharSequence?, i1: Int, i2: Int, i3: Int) {
            // Nothing
        }

        override fun afterTextChanged(cs: Editable?) {
            if (cs != null) {
                // Compares against the current password text; the password watcher does the
                // reverse, so either typing order keeps passwordsMatch current.
                validatePasswordConfirm(cs)
                refreshSubmitButton()
            }
        }

    }

    /**
     * Enables the submit button straight from the checkbox state; refreshSubmitButton applies the
     * same rule after text edits.
     */
    private val termsCheckedListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        requireView().findViewById<AppCompatButton>(ViewIds.btn_create_account).isEnabled = isChecked
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The cast fails if the host doesn't implement RegisterListener, and that
            // ClassCastException is rethrown as a RuntimeException.
            listener = context as RegisterListener
        } catch(ex: ClassCastException) {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu to be called so the skip item can appear.
        setHasOptionsMenu(true)
        // Requires the skip flag that newInstance puts in the arguments; a fragment built any
        // other way throws here.
        if (arguments?.containsKey(KEY_ALLOW_SKIP) != true) {
            throw RuntimeException("Missing parameter!!")
        }
        allowSkip = requireArguments().getBoolean(KEY_ALLOW_SKIP)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Empties the whole menu first, so only the skip item, if allowed, is shown.
        menu.clear()
        if (allowSkip) {
            inflater.inflate(R.menu.menu_skip, menu)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_register, container, false)
        // The terms text is filled with the terms and privacy links as HTML and needs
        // LinkMovementMethod for taps on those links to be followed.
        view.findViewById<AppCompatTextView>(ViewIds.tv_terms).apply {
            // Below API 24 only the single-argument Html.fromHtml exists; from 24 on, the overload
            // with FROM_HTML_MODE_LEGACY is used.
            text = if (Build.VERSION.SDK_INT < 24) {
                Html.fromHtml(
                    getString(
                        R.string.registering_you_accept_terms_privacy,
                        TERMS_URL,
                        PRIVACY_URL
                    )
                )
            } else {
                Html.fromHtml(
                    getString(
                        R.string.registering_you_accept_terms_privacy,
                        TERMS_URL,
                        PRIVACY_URL
                    ), Html.FROM_HTML_MODE_LEGACY
                )
            }
        }.movementMethod = LinkMovementMethod.getInstance()
        return view.apply {
            findViewById<AppCompatEditText>(ViewIds.et_email).apply {
                // Sets only the leading icon; the other three drawable slots are null, and
                // appContext must be non-null or !! throws.
                setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(appContext!!, R.drawable.ic_person_gray_login_18px), null, null, null)
            }
            findViewById<AppCompatEditText>(ViewIds.et_password).apply {
                setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(appContext!!, R.drawable.ic_lock_gray_login_18px), null, null, null)
            }
            findViewById<AppCompatEditText>(ViewIds.et_password_confirm).apply {
                setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(appContext!!, R.drawable.ic_lock_gray_login_18px), null, null, null)
            }
            // All three click targets go to onClick, which dispatches on the view id.
            findViewById<AppCompatButton>(ViewIds.btn_create_account).setOnClickListener(this@RegisterFragment)
            findViewById<AppCompatButton>(ViewIds.btn_enter).setOnClickListener(this@RegisterFragment)
            findViewById<AppCompatTextView>(ViewIds.tv_already_registered).setOnClickListener(this@RegisterFragment)
            // The checkbox listener is set once per view here, while the text watchers are added
            // in onResume.
            findViewById<AppCompatCheckBox>(ViewIds.cb_terms).setOnCheckedChangeListener(termsCheckedListener)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        requireView().apply {
            // Watchers exist only between onResume and onPause, so edits made while paused don't
            // update the flags; validateForm below resyncs them from the current text.
            findViewById<AppCompatEditText>(ViewIds.et_email).addTextChangedListener(emailWatcher)
            findViewById<AppCompatEditText>(ViewIds.et_password).addTextChangedListener(passwordWatcher)
            findViewById<AppCompatEditText>(ViewIds.et_password_confirm).addTextChangedListener(confirmWatcher)
        }
        validateForm()
        DialogHelper.setAccessibleTitleRes(activity, R.string.create_account)
    }

    override fun onPause() {
        // Mirrors onResume; without the removal, each resume would add another copy of every
        // watcher.
        requireView().apply {
            findViewById<AppCompatEditText>(ViewIds.et_email).removeTextChangedListener(emailWatcher)
            findViewById<AppCompatEditText>(ViewIds.et_password).removeTextChangedListener(passwordWatcher)
            findViewById<AppCompatEditText>(ViewIds.et_password_confirm).removeTextChangedListener(confirmWatcher)
        }
        super.onPause()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun getFlag(): Boolean? {
        return false
    }

    override fun getScreenName(): String {
        return "registrazione"
    }

    override fun getSnackbarParent(): CoordinatorLayout {
        return requireView().findViewById(ViewIds.coordinator)
    }

    fun onRefresh() {
        // Nothing
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The skip request is forwarded, but the item still goes on to super so the base class
        // sees it too.
        if (item.itemId == R.id.mm_skip) {
            listener?.onSkipRequested()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)
        // Only the register task tag is handled here; other tags get just the base handling above.
        when (taskTag) {
            "3JX1" -> handleRegisterResponse(taskTag, response)
        }
    }

    fun onTaskCancelled(taskTag: String, page: Int) {
        // Nothing
    }

    override fun onTaskStarted(taskTag: String) {
        super.onTaskStarted(taskTag)
        // Shows a cancelable loading indicator for the register task; handleRegisterResponse hides
        // it in its finally block.
        when (taskTag) {
            "3JX1" -> showLoadingDefault(cancelable = true)
        }
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.btn_create_account -> {
                val email = requireView().findViewById<AppCompatEditText>(ViewIds.et_email).text.toString().trim().lowercase(Locale.ROOT)
                val password = requireView().findViewById<AppCompatEditText>(ViewIds.et_password).text.toString()
                // The flags, not the button state, gate submission: each failed check marks its
                // field and the method returns without launching a task.
                if (!emailValid || !passwordsMatch || !passwordValid) {
                    if (!emailValid) {
                        requireView().findViewById<AppCompatEditText>(ViewIds.et_email).error = getString(R.string.not_valid_email)
                    }
                    if (!passwordValid) {
                        requireView().findViewById<AppCompatEditText>(ViewIds.et_password).error = getString(R.string.password_must_be_8_chars)
                    }
                    // A mismatch is reported only when the password itself is valid, since
                    // passwordsMatch is false whenever passwordValid is false.
                    if (passwordValid && !passwordsMatch) {
                        requireView().findViewById<AppCompatEditText>(ViewIds.et_password_confirm).error = getString(R.string.passwords_dont_match)
                    }
                    return
                }
                // Hiding the keyboard needs an attached, started fragment; the submission happens
                // either way.
                if (isAttachedAndStarted()) {
                    DialogHelper.hideKeyboard(
                        attachedContext!!,
                        requireView().findViewById(ViewIds.et_email),
                        requireView().findViewById(ViewIds.et_password),
                        requireView().findViewById(ViewIds.et_password_confirm)
                    )
                }
                submitRegistration(email, password)
            }
            R.id.btn_enter,
            R.id.tv_already_registered -> listener?.onAlreadyRegistered()
        }
    }

    /**
     * Tracks only the terms checkbox; field validity is checked again at click time in onClick.
     */
    private fun refreshSubmitButton() {
        requireView().findViewById<AppCompatButton>(ViewIds.btn_create_account).isEnabled =
            requireView().findViewById<AppCompatCheckBox>(ViewIds.cb_terms).isChecked
    }

    private fun submitRegistration(email: String, password: String) {
        cancelPendingRequest()
        // The returned Future is kept so the next submission can cancel this task first.
        pendingRequest = launchTaskDefault(RegisterTask(email, password, appContext!!), false)
    }

    private fun cancelPendingRequest() {
        cancelTask(pendingRequest)
    }

    private fun validateEmail(cs: CharSequence) {
        emailValid = EmailValidator.isValidEmail(cs)
    }

    private fun validatePassword(cs: CharSequence) {
        // Length above 7, so "abcdefg" (7) fails and "abcdefgh" (8) passes; the match is
        // recomputed because a new password can make or break equality with the unchanged
        // confirmation.
        passwordValid = cs.length > 7
        passwordsMatch = passwordValid && requireView().findViewById<AppCompatEditText>(ViewIds.et_password_confirm).text.toString() == cs.toString()
    }

    private fun validatePasswordConfirm(cs: CharSequence) {
        passwordsMatch = passwordValid && (cs.toString() == requireView().findViewById<AppCompatEditText>(ViewIds.et_password).text.toString())
    }

    private fun validateForm() {
        // Null text becomes an empty string, which fails both the email and the password checks.
        validateEmail(requireView().findViewById<AppCompatEditText>(ViewIds.et_email).text ?: "")
        validatePassword(requireView().findViewById<AppCompatEditText>(ViewIds.et_password).text ?: "")
        // Must run after validatePassword, because it reads the passwordValid that call sets.
        validatePasswordConfirm(requireView().findViewById<AppCompatEditText>(ViewIds.et_password_confirm).text ?: "")
        refreshSubmitButton()
    }

    private fun handleRegisterResponse(taskTag: String, response: Response?) {
        try {
            // Branches are tried in order: success, per-field errors from headers, a server
            // message, then a generic error.
            if (response?.isSuccess() == true) {
                // On success the response is cast to RegisterResponse, and its message must be
                // non-null or !! throws.
                listener?.onRegistrationSuccess((response as RegisterResponse).message!!)
            } else if (response?.hasHeaders() == true) {
                val headers = response.headers!!
                // Only the email and password header keys are mapped to fields; any other key is
                // ignored.
                if (headers.containsKey("email")) {
                    requireView().findViewById<AppCompatEditText>(ViewIds.et_email).apply {
                        setError(headers["email"])
                    }
                }
                if (headers.containsKey("password")) {
                    requireView().findViewById<AppCompatEditText>(ViewIds.et_password).apply {
                        setError(headers["password"])
                    }
                }
            } else if (response?.hasErrorMessage() == true) {
                // The message dialog is shown only while attached and started; otherwise it is
                // dropped.
                if (isAttachedAndStarted()) {
                    DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                }
            } else {
                showError(false, taskTag)
            }
        } finally {
            // Runs on every branch, even when the cast or a !! throws, so the loading indicator is
            // hidden either way.
            hideLoading()
        }
    }

    /**
     * Implemented by the host context, which onAttach checks.
     */
    interface RegisterListener {

        fun onRegistrationSuccess(message: String)

        fun onAlreadyRegistered()

        fun onSkipRequested()

    }

    companion object {

        const val PRIVACY_URL = "https://legal.example/infos/privacy/"
        const val TERMS_URL = "https://legal.example/infos/terms_conditions/"
        private const val KEY_ALLOW_SKIP = "key_allow_skip"

        private val TAG = RegisterFragment::class.java.simpleName

        /**
         * The way to build this fragment, since onCreate throws when the skip argument is missing.
         */
        fun newInstance(
            admitSkip: Boolean
        ): Fragment {
            return RegisterFragment().setArgumentsOnce(
                Bundle().apply {
                    putBoolean(KEY_ALLOW_SKIP, admitSkip)
                }
            )
        }

    }

}
