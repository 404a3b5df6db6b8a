/*
 * Runs a login screen whose email and password fields are checked as the user types, and whose
 * login button starts a chain of background tasks. Task results come back through onTaskFinished
 * and are routed by tag. A successful token response starts a profile fetch. A successful profile
 * response may start a device registration, and the registration result completes the login. The
 * shared loading dialog stays open across the whole chain because each handler closes it only when
 * no follow-up task was started. The host context receives every navigation event through
 * LoginListener, which is set in onAttach and cleared in onDetach.
 */
package unnamed

import androidx.core.content.ContextCompat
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
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.accounts.ProfileResponse
import it.fenvivo.generic.rest.response.accounts.TokenResponse
import it.fenvivo.generic.rest.response.appmanager.RegisterDeviceResponse
import it.fenvivo.generic.rest.response.base.Response
import java.util.Locale
import java.util.concurrent.Future

/**
 * Handles the Login.
 */
class LoginFragment : BaseLocationFragment(), View.OnClickListener {
    /**
     * Read from the arguments in onCreate and used only to decide whether the skip menu item is
     * inflated.
     */
    private var allowSkip = false
    private var listener: LoginListener? = null
    /**
     * Each Future is kept so that starting the same task again can cancel the earlier run first.
     */
    private var loginTask: Future<*>? = null
    private var profileTask: Future<*>? = null
    private var registerTask: Future<*>? = null
    /**
     * Both flags are written by the watchers and by refreshInputState and read in onClick, so they
     * match the current text only while the watchers are attached.
     */
    private var emailValid = false
    private var passwordValid = false
    /**
     * Trims the text before validating it, so leading or trailing spaces do not make an otherwise
     * valid address fail; startLogin trims it in the same way before sending it.
     */
    private val emailWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            validateEmail(s?.trim())
            enableLoginButton()
        }

        override fun afterTextChanged(s: Editable?) {}
    }
    /**
     * Validates the password untrimmed, so any non-empty text, spaces included, counts as valid.
     */
    private val passwordWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            validatePassword(s)
            enableLoginButton()
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Throws as soon as the fragment is attached to a host that does not implement LoginListener,
     * so later code can rely on the listener being present until onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is LoginListener) {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        listener = context
    }

    /**
     * The login button stays enabled, so validity is checked here. Each invalid field gets its own
     * error text, and a login starts only when both fields are valid. The create-account button
     * and the not-account text send the same callback.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.btn_login) {
            if (emailValid && passwordValid) {
                // The keyboard is hidden only while the fragment is attached and started, but the
                // login starts either way.
                if (isAttachedAndStarted) {
                    val ctx = attachedContext!!
                    val txtEmail: EditText = requireView().findViewById(ViewIds.et_email)
                    val txtPassword: EditText = requireView().findViewById(ViewIds.et_password)
                    DialogHelper.hideKeyboard(ctx, txtEmail, txtPassword)
                }
                startLogin()
            } else {
                if (!emailValid) {
                    val txtEmail: EditText = requireView().findViewById(ViewIds.et_email)
                    txtEmail.error = getString(R.string.not_valid_email)
                }
                if (!passwordValid) {
                    val txtPassword: EditText = requireView().findViewById(ViewIds.et_password)
                    txtPassword.error = getString(R.string.password_must_be_8_chars)
                }
            }
        } else if (id == R.id.btn_create_account || id == R.id.tv_not_account) {
            listener?.onCreateAccountRequested()
        } else if (id == R.id.tv_forgot_password) {
            listener?.onForgotPasswordRequested()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // newInstance always puts this key, so the exception fires only when the fragment is
        // created some other way; a key holding false still passes.
        if (arguments?.containsKey(ARG_ALLOW_SKIP) == true) {
            allowSkip = requireArguments().getBoolean(ARG_ALLOW_SKIP)
        } else {
            throw RuntimeException("Missing parameter!!")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing the menu removes items that other menus already added, so this screen shows
        // either the skip item or nothing.
        menu.clear()
        if (allowSkip) {
            inflater.inflate(R.menu.menu_skip, menu)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Assumes an application context is available; the icons are set in code as leading
        // drawables on both fields.
        val ctx = appContext!!
        val view: View? = inflater.inflate(R.layout.fragment_login, container, false)
        val txtEmail: TextView = view!!.findViewById(ViewIds.et_email)
        txtEmail.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(ctx, R.drawable.ic_person_gray_login_18px),
                null, null, null)
        val txtPassword: TextView = view.findViewById(ViewIds.et_password)
        txtPassword.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(ctx, R.drawable.ic_lock_gray_login_18px),
                null, null, null)

        // All four clickable views share this fragment as their listener, and onClick tells them
        // apart by id.
        view.findViewById<AppCompatButton>(ViewIds.btn_login).setOnClickListener(this)
        view.findViewById<AppCompatButton>(ViewIds.btn_create_account).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(ViewIds.tv_forgot_password).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(ViewIds.tv_not_account).setOnClickListener(this)
        return view
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.mm_skip) {
            listener?.onSkipRequested()
        }
        // Skipping notifies the listener but still hands the item on to super, so the event is
        // never consumed here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Removing the watchers here and adding them again in onResume keeps exactly one registration
     * of each while the fragment is resumed; adding them without removing them would run each
     * validation twice.
     */
    override fun onPause() {
        val txtEmail: EditText = requireView().findViewById(ViewIds.et_email)
        txtEmail.removeTextChangedListener(emailWatcher)
        val txtPassword: EditText = requireView().findViewById(ViewIds.et_password)
        txtPassword.removeTextChangedListener(passwordWatcher)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val txtEmail: EditText = requireView().findViewById(ViewIds.et_email)
        txtEmail.addTextChangedListener(emailWatcher)
        val txtPassword: EditText = requireView().findViewById(ViewIds.et_password)
        txtPassword.addTextChangedListener(passwordWatcher)
        // The text may have changed while the watchers were detached, for example through restored
        // view state, so the flags are recomputed from the fields.
        refreshInputState()
        DialogHelper.setAccessibleTitleRes(activity, R.string.login)
    }

    override fun retryTask(taskTag: String, page: Int) {}
    /**
     * Tags other than these three are left to super and otherwise ignored.
     */
    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)
        when (taskTag) {
            "OUS" -> handleTokenResponse(taskTag, response)
            "fda0052" -> handleLoginResponse(taskTag, response)
            "j09HwS8" -> handleDeviceRegistrationResponse(taskTag, response)
        }
    }

    override fun onTaskStarted(taskTag: String) {
        super.onTaskStarted(taskTag)
        when (taskTag) {
            "OUS",
            "fda0052",
            "j09HwS8" -> {
                // A single cancelable loading dialog serves all three tasks, which is why the
                // response handlers decide between them when it closes.
                showLoadingDefault(cancelable = true)
            }
        }
    }

    /**
     * Cancels the login and profile futures; the registration future is not touched here.
     */
    override fun stopLoading() {
        cancelLoginTask()
        cancelProfileFetch()
    }

    override fun getScreenName(): String = "login"
    override fun getSnackbarParent(): CoordinatorLayout =
            requireView().findViewById(ViewIds.coordinator)

    override fun shouldShowNavigation(): Boolean? = false
    private fun cancelLoginTask() {
        cancelTask(loginTask)
    }

    private fun cancelProfileFetch() {
        cancelTask(profileTask)
    }

    private fun cancelRegistration() {
        cancelTask(registerTask)
    }

    private fun enableLoginButton() {
        val button: AppCompatButton = requireView().findViewById(ViewIds.btn_login)
        // Always sets the button to enabled, whatever the validity flags say.
        button.isEnabled = true
    }

    /**
     * The finally block closes the loader and reports login complete even when registration fails,
     * the cast throws, or the ID is null; an exception still propagates after that.
     */
    private fun handleDeviceRegistrationResponse(taskTag: String, response: Response?) {
        try {
            response?.takeIf { it.isSuccess }?.run {
                val registerResponse = this as RegisterDeviceResponse
                AppSession.getInstance().saveFirebaseTokenState(
                        UserProfile(registerResponse.registrationId!!, true))
            }
        } finally {
            cancelLoadingDefault()
            listener?.onLoginCompleted()
        }
    }

    /**
     * On success it stores the user. If push notifications are on and the saved token state is not
     * yet registered, it starts a registration and leaves the loader open for it. Otherwise it
     * completes the login. A server error message is shown only while the fragment is attached,
     * and any other failure goes to showError.
     */
    private fun handleLoginResponse(taskTag: String, response: Response?) {
        // finished becomes false when a device registration starts, so the loading dialog is not
        // closed here in that case.
        var finished = true
        try {
            when {
                response?.isSuccess == true -> {
                    val user = (response as ProfileResponse).data!!
                    val appStorage = AppSession.getInstance()
                    appStorage.setUser(user)
                    if (appStorage.hasPushNotifications()) {
                        val ts = appStorage.firebaseTokenState
                        if (ts != null && !ts.registered) {
                            finished = false
                            registerDevice(ts.token, DeviceUtils.getDeviceName())
                            // The return still runs the finally block, and finished being false is
                            // what keeps the loader open for the registration.
                            return
                        }
                    }
                    listener?.onLoginCompleted()
                }
                response?.hasErrorMessage == true -> {
                    if (isAttachedAndStarted) {
                        DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                    }
                }
                else -> showError(false, taskTag)
            }
        } finally {
            if (finished) {
                cancelLoadingDefault()
            }
        }
    }

    /**
     * The order of the branches matters: an unauthorized response never reaches the header branch,
     * even if it carries headers. On success the token is saved, favourites sync state is cleared,
     * and the profile fetch starts while the loader stays open.
     */
    private fun handleTokenResponse(taskTag: String, response: Response?) {
        var finished = true
        try {
            when {
                response?.isSuccess == true -> {
                    finished = false
                    val repository = AppSession.getInstance()
                    repository.saveToken(response as TokenResponse)
                    repository.clearFavouritesStopsSync()
                    startProfileFetch()
                }
                response?.isUnauthorized == true -> {
                    if (response.isEa01Error) {
                        listener?.onVerificationRequired(
                                requireView().findViewById<EditText>(ViewIds.et_email).text.toString()
                                        .trim().lowercase(Locale.ROOT))
                    } else if (isAttachedAndStarted) {
                        DialogHelper.showErrorMessage(attachedContext!!, R.string.invalid_credentials)
                    }
                }
                response?.hasHeaders == true -> {
                    val headers = response.headers!!
                    // One variable serves both fields; header keys other than email and password
                    // are ignored.
                    var target: EditText
                    if (headers.containsKey("email")) {
                        val message = headers["email"]
                        target = requireView().findViewById(ViewIds.et_email)
                        target.error = message
                    }
                    if (headers.containsKey("password")) {
                        val message = headers["password"]
                        target = requireView().findViewById(ViewIds.et_password)
                        target.error = message
                    }
                }
                response?.hasErrorMessage == true -> {
                    if (isAttachedAndStarted) {
                        DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                    }
                }
                else -> showError(false, taskTag)
            }
        } finally {
            if (finished) {
                cancelLoadingDefault()
            }
        }
    }

    /**
     * Recomputes both flags from the current field text and then enables the button.
     */
    private fun refreshInputState() {
        val currentEmail = requireView().findViewById<TextView>(ViewIds.et_email).text
        validateEmail(currentEmail?.trim())
        val current = requireView().findViewById<TextView>(ViewIds.et_password).text
        validatePassword(current)
        enableLoginButton()
    }

    private fun validateEmail(email: CharSequence?) {
        // A null value is checked as an empty string, so the flag becomes false instead of
        // throwing.
        emailValid = EmailValidator.isValidEmail(email ?: "")
    }

    private fun registerDevice(registrationId: String?, deviceName: String) {
        // A previous registration that has not finished is cancelled before a new one starts.
        cancelRegistration()
        val ctx = appContext!!
        val task = RegisterDeviceTask(registrationId, deviceName, ctx)
        registerTask = launchTaskDefault(task, true)
    }

    private fun startLogin() {
        cancelLoginTask()
        val txtEmail: EditText = requireView().findViewById(ViewIds.et_email)
        val email = txtEmail.text.toString().trim().lowercase(Locale.ROOT)
        val txtPassword: EditText = requireView().findViewById(ViewIds.et_password)
        // The password is sent exactly as typed, without trimming.
        val password = txtPassword.text.toString()
        val ctx = appContext!!
        val task = LoginTask(email, password, ctx)
        loginTask = launchTaskDefault(task, false)
    }

    private fun startProfileFetch() {
        // Cancels any earlier fetch, so only the latest token's profile reaches
        // handleLoginResponse.
        cancelProfileFetch()
        val ctx = appContext!!
        val task = ProfileFetchTask(ctx)
        profileTask = launchTaskDefault(task, false)
    }

    private fun validatePassword(password: CharSequence?) {
        // Any text of length one or more passes; null and empty fail.
        passwordValid = password != null && password.isNotEmpty()
    }

    /**
     * Use this interface to do actions with the user when the login task has been completed.
     */
    interface LoginListener {
        /**
         * Use this method to be notified when the "create account" interaction is requested.
         */
        fun onCreateAccountRequested()

        /**
         * Use this method to be notified when the user requested interface to help him recover the account.
         */
        fun onForgotPasswordRequested()

        /**
         * Use this method to be notified when the user wants to skip login.
         */
        fun onSkipRequested()

        /**
         * Use this method to be notified when the user has actually logged in!
         */
        fun onLoginCompleted()

        /**
         * Called when the token response is unauthorized and isEa01Error is set, with the trimmed,
         * lowercased email.
         */
        fun onVerificationRequired(email: String)
    }

    companion object {

        /**
         * Creates a new instance that may or may not allow skipping the login.
         */
        fun newInstance(allowSkip: Boolean): Fragment {
            // The flag is stored under the key that onCreate requires, so instances built here
            // never throw there.
            val args = Bundle()
            args.putBoolean(ARG_ALLOW_SKIP, allowSkip)
            return LoginFragment().withArguments(args)
        }

        /**
         * The argument to tell if the fragment allows skipping.
         */
        private const val ARG_ALLOW_SKIP = "key_allow_skip"
    }
}
