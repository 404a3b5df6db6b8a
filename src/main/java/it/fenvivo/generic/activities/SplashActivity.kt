/*
 * Decides where the app goes after launch: onboarding, login or the main screen. SplashActivity
 * hosts SplashFragment, which fetches remote config and starts the session on a background thread:
 * a profile request with a stored token, or a login with saved credentials. The fragment reports
 * each outcome through the Listener callbacks. Each callback moves to the UI thread and either
 * stores a navigation action in onReady or sets isReady, and the action runs once both have
 * happened, in either order. Login results come back under request code 500 and run checkSession
 * again with force.
 */
package it.fenvivo.generic.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import it.fenvivo.generic.MyApplication
import it.fenvivo.generic.rest.response.accounts.ConvertAccountResponse
import it.fenvivo.generic.rest.response.accounts.ProfileResponse
import it.fenvivo.generic.rest.response.appmanager.RegisterDeviceResponse
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.services.FavouritesIntentService
import java.util.concurrent.Future
import kotlin.concurrent.thread
import org.xms.f.remoteconfig.ExtensionRemoteConfigClientException
import unnamed.AppSession
import unnamed.BaseFragment
import unnamed.BaseLocationActivity
import unnamed.ConvertAccountTask
import unnamed.CrashReporter
import unnamed.DeviceUtils
import unnamed.DialogHelper
import org.greenrobot.eventbus.EventBus
import unnamed.UserProfile
import unnamed.Listener
import unnamed.LocationTask
import unnamed.MessagingClient
import unnamed.ProfileTask
import unnamed.RegisterDeviceTask
import unnamed.RemoteConfigRouter as RemoteConfigClient
import unnamed.RemoteConfigSettingsWrapper as RemoteConfigSettings
import unnamed.StringMapHolder
import unnamed.ViewIds

class SplashActivity : BaseLocationActivity(), Listener {


    /**
     * Set to true only by onShow, after the config fetch completes or could not start; nothing
     * shown sets it back to false.
     */
    var isReady = false
    /**
     * Holds the pending navigation and is read and written only under synchronized(this). Each
     * checkSession or setPendingLoginNavigation call replaces it, so the latest decision is the
     * one that runs.
     */
    var onReady: (() -> Unit)? = null

    private fun checkSessionForce() {
        checkSession(true)
    }

    private fun checkSessionNoForce() {
        checkSession(false)
    }

    /**
     * The isReady guard makes a second onShow a no-op. If no action is stored yet, nothing runs
     * now, and the next checkSession runs its action at once because isReady is already true.
     */
    private fun markReadyAndRun() {
        synchronized(this) {
            if (isReady) return
            isReady = true
            onReady?.invoke()
        }
    }

    private fun retryCheckForce() {
        checkSession(true)
    }

    private fun retryCheckNoForce() {
        checkSession(false)
    }

    /**
     * Used for the unauthorized-profile path, so the login opens with isUnauthorized set instead
     * of the normal session check.
     */
    private fun setPendingLoginNavigation() {
        synchronized(this) {
            onReady = { startLogin(true) }
            if (isReady) onReady?.invoke()
        }
    }

    fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    fun openOnboarding() {
        startActivity(Intent(this, OnboardingActivity::class.java))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 500 is the request code that startLogin passes. Every result code, including a cancelled
        // login, re-checks with force=true, which opens the main screen whenever onboarding has
        // been seen, even without a token.
        if (requestCode == 500) {
            checkSession(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Without an application instance the activity closes before posting extras or showing the
        // fragment.
        if (MyApplication.getInstance() == null) {
            finish()
            return
        }
        // Only when the launch intent carries a "content" extra, every extra is copied as a string
        // and posted on the event bus, sticky, for the main screen that starts later. A null extra
        // value throws here because of the !! on get.
        if (intent?.hasExtra("content") == true) {
            val commands = HashMap<String, String>()
            intent!!.extras!!.keySet().forEach {
                commands[it] = intent!!.extras!!.get(it)!!.toString()
            }
            EventBus.getDefault().postSticky(StringMapHolder(commands))
        }

        showFragment(SplashFragment.createSplashFragment(), false)
        // Enqueued on every creation that gets this far, whatever the session outcome.
        FavouritesIntentService.enqueueSyncUnsavedStops(this)
    }

    /**
     * Called after a successful account conversion has saved the token and user. The forced check
     * then goes to the main screen once onboarding is seen.
     */
    override fun onClose() {
        AppSession.getInstance().clearAuthentication()

        runOnUiThread { checkSessionForce() }
    }

    /**
     * Called when the conversion fails or gets no response. Without force and without a token,
     * this opens the login with isUnauthorized false.
     */
    override fun onHide() {
        runOnUiThread { checkSessionNoForce() }
    }

    /**
     * Called after the profile succeeds or the device registration finishes, and forces the main
     * screen.
     */
    override fun onSave() {
        runOnUiThread { retryCheckForce() }
    }

    /**
     * Called when there is neither a token nor saved credentials, so the unforced check usually
     * opens the login.
     */
    override fun onReset() {
        runOnUiThread { retryCheckNoForce() }
    }

    /**
     * Ready is signalled only after the config step, so navigation never happens before configs
     * are saved or the fetch has failed.
     */
    override fun onShow() {
        runOnUiThread { markReadyAndRun() }
    }

    override fun onPendingLogin() {
        runOnUiThread { setPendingLoginNavigation() }
    }

    // An unauthorized profile answer logs out (SplashFragment.handleProfileResponse): the login
    // then opens through onPendingLogin, whose result (request 500) runs checkSession again.
    override fun openLoginAfterLogout() = onPendingLogin()

    /**
     * Example: with onboarding seen, force=false and no token, the result is startLogin(false);
     * with force=true the result is openMainActivity. With onboarding unseen, onboarding opens
     * whatever force is. Before ready, this only stores the action.
     */
    fun checkSession(force: Boolean) {

        synchronized(this) {

            onReady = {

                val session = AppSession.getInstance()

                if (!session.isOnboardingSeen) {
                    openOnboarding()
                } else {

                    if (!force && !session.hasToken) {
                        startLogin(false)
                    } else {
                        openMainActivity()
                    }
                }
            }

            if (isReady) {
                onReady?.invoke()
            }
        }
    }

    /**
     * Starts the login for result with request code 500, which onActivityResult uses to re-check
     * the session.
     */
    fun startLogin(isUnauthorized: Boolean) {
        LoginActivity.startForResult(this, true, 500, isUnauthorized)
    }

    override fun getFragmentContainerId(): Int {
        return R.id.fragment
    }

    override fun getToolbar(): Toolbar? {
        return null
    }

    override fun hasToolbar(): Boolean {
        return false
    }
    /**
     * Runs the startup network tasks and turns their results into Listener calls on the host. Each
     * task kind keeps its Future so that launching it again cancels the previous one.
     */
    class SplashFragment : BaseFragment() {

        /**
         * Set in onAttach and cleared in onDetach; results that arrive while detached reach no
         * listener because of the ?. calls.
         */
        var listener: Listener? = null
        var remoteConfig: RemoteConfigClient? = null

        lateinit var bottomSheet: BottomSheetBehavior<View>

        var loginTask: Future<*>? = null
        var profileTask: Future<*>? = null
        var registerTask: Future<*>? = null

        /**
         * Stays true until the first startup outcome, so the bootstrap in onResume runs only on
         * resumes before that.
         */
        var isInitial = true

        override fun getFlag(): Boolean {
            return false
        }

        override fun cancelTasks() {
            cancelLogin()
            cancelProfile()
        }

        fun loginWithCredentials(username: String, password: String) {
            // Cancelling first keeps at most one login tracked. getAppContext()!! throws if there
            // is no app context.
            cancelLogin()
            loginTask = launchTaskDefault(
                ConvertAccountTask(username, password, getAppContext()!!),
                false
            )
        }

        fun cancelLogin() {
            cancelTask(loginTask)
        }

        fun requestProfile() {
            cancelProfile()
            profileTask = launchTaskDefault(ProfileTask(getAppContext()!!), false)
        }

        fun cancelProfile() {
            cancelTask(profileTask)
        }

        fun registerDevice(registrationId: String?, deviceName: String) {
            cancelRegister()
            registerTask =
                launchTaskDefault(RegisterDeviceTask(registrationId, deviceName, getAppContext()!!), true)
        }

        fun cancelRegister() {
            cancelTask(registerTask)
        }

        override fun onTaskStarted(taskTag: String) {
            super.onTaskStarted(taskTag)

            when (taskTag) {
                "X52cO0ct" -> {

                }
                "fda0052" -> {

                }
            }
        }

        override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
            super.onTaskFinished(taskTag, response, page)

            // Dispatches after super by tag to the matching handler; any other tag is ignored
            // here.
            when (taskTag) {
                "j09HwS8" -> handleRegisterDevice(taskTag, response)
                "fda0052" -> handleProfileResponse(taskTag, response)
                "X52cO0ct" -> handleConvertAccount(taskTag, response)
            }
        }

        override fun retryTask(taskTag: String, page: Int) {
            // The login retry re-reads the saved credentials instead of reusing earlier arguments.
            // The device registration tag has no retry branch.
            when (taskTag) {
                "X52cO0ct" -> {
                    val pairSession = AppSession.getInstance().authenticationCredentials
                    loginWithCredentials(pairSession.first, pairSession.second)
                }
                "fda0052" -> requestProfile()
            }
        }

        fun handleConvertAccount(taskTag: String, response: Response?) {
            // The token and user are saved and persisted before onClose, so the host's session
            // check sees them. A null or failed response goes to onHide.
            if (response?.isSuccessful() == true) {
                response as ConvertAccountResponse
                val session = AppSession.getInstance()
                session.saveToken(response)
                session.setUser(response.user!!)
                session.save()
                isInitial = false
                listener?.onClose()
            } else {
                isInitial = false
                listener?.onHide()
            }
        }

        /**
         * Success stores the user and may start device registration; unauthorized logs out; any
         * other failure or a null response shows an error for this tag.
         */
        fun handleProfileResponse(taskTag: String, response: Response?) {
            isInitial = false
            if (response != null) {
                when {
                    response.isSuccessful() -> {
                        response as ProfileResponse
                        val session = AppSession.getInstance()
                        session.setUser(response.data!!)

                        // Only when push is enabled and a token state exists is the user topic
                        // subscribed. If the device is not yet registered, registration starts and
                        // the return skips the onSave below, so handleRegisterDevice reports
                        // onSave instead.
                        if (session.hasPushNotifications()) {
                            val firebaseState = session.firebaseTokenState
                            if (firebaseState != null) {
                                MessagingClient.getInstance(getAppContext()!!).subscribeToTopic(session.getUserTopic())
                                if (!firebaseState.registered) {
                                    registerDevice(firebaseState.token, DeviceUtils.getDeviceName())
                                } else {
                                    listener?.onSave()
                                }
                                return
                            }
                        }
                        listener?.onSave()
                    }
                    response.isUnauthorized() -> {
                        isInitial = false
                        logout()
                    }
                    else -> showError(true, taskTag)
                }
            } else {
                showError(true, taskTag)
            }
        }

        fun handleRegisterDevice(taskTag: String, response: Response?) {
            // Both outcomes report onSave, so navigation goes on whatever the registration result.
            // Only a success stores the returned registrationId marked as registered.
            if (response != null && response.isSuccessful()) {
                response as RegisterDeviceResponse
                AppSession.getInstance().saveFirebaseTokenState(UserProfile(response.registrationId!!, true))
                listener?.onSave()
            }else {
                listener?.onSave()
            }
        }

        override fun onAttach(context: Context) {
            super.onAttach(context)
            // The host must implement Listener, or attaching throws.
            if (context is Listener) {
                listener = context
            } else {
                throw RuntimeException("$context must implement OnFragmentInteractionListener")
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            remoteConfig = RemoteConfigClient.create()
            val configSettings: RemoteConfigSettings? =
                RemoteConfigSettings.Builder().setFetchTimeoutInSeconds(3600).setMinimumFetchIntervalInSeconds(15 * 60).build()
            remoteConfig?.setConfigSettings2(configSettings)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_splash, container, false)
        }

        override fun onDetach() {
            super.onDetach()
            listener = null
        }

        // The bootstrap starts once the fragment hears task results (BaseFragment listens from
        // onResume), so a profile or login answer that comes back at once is not lost.
        override fun onResume() {
            super.onResume()
            DialogHelper.setAccessibleTitle(activity, "")
            val firebaseToken = AppSession.getInstance().getUserTopic()
            // The user topic is subscribed only when non-empty; the fixed topic on the next line
            // is subscribed on every resume.
            if (firebaseToken.isNotEmpty()) {
                MessagingClient.getInstance(getAppContext()!!).subscribeToTopic(firebaseToken)
            }
            MessagingClient.getInstance(getAppContext()!!).subscribeToTopic("Android.Teseo_CTM")

            // Config fetch and session bootstrap run off the main thread. isInitial keeps the
            // bootstrap from running again on later resumes once a result has arrived. Order:
            // stored auth token, then a login with saved credentials, otherwise reset to the
            // no-force check.
            thread {
                checkRemoteConfig()
                if (isInitial) {
                    if (AppSession.getInstance().getToken() != null) {
                        requestProfile()
                    } else if (AppSession.getInstance().isAuthenticated) {
                        val pairSession = AppSession.getInstance().authenticationCredentials
                        loginWithCredentials(pairSession.first, pairSession.second)
                    } else {
                        isInitial = false
                        listener?.onReset()
                    }
                }
            }
        }

        private fun checkRemoteConfig() {
            // When there is no client, or fetch returns null, onShow fires at once so navigation
            // is not blocked. Otherwise onShow waits for the completion listener.
            if (remoteConfig?.fetch(43200)?.addOnCompleteListener { onRemoteConfigFetched(it) } == null) {
                listener?.onShow()
            }
        }

        /**
         * A success activates the fetched values. A failure of the remote-config exception type is
         * recorded, and other failures are ignored. Either way the configs are saved from the
         * current value of the key and onShow is reported.
         */
        fun onRemoteConfigFetched(task: LocationTask<*>) {

            if (task.isSuccessful()) {
                remoteConfig?.activate()
            } else if (task.getException() is ExtensionRemoteConfigClientException) {
                CrashReporter.getInstance().recordException(task.getException())
            }

            val session = AppSession.getInstance()
            session.saveConfigs(remoteConfig?.getString3("teseo_configs"))
            listener?.onShow()
        }

        override fun shouldRegisterLocation(): Boolean? {
            return false
        }

        override fun getScreenName(): String {
            return ""
        }

        override fun getSnackbarParent(): CoordinatorLayout {
            return requireView().findViewById(ViewIds.coordinator_splash)
        }


        /**
         * Sizes the bottom sheet once, on the first layout pass, since the listener removes
         * itself. Example with maxSize 800: parentHeight 1000 gives percent 550 < 800, so the peek
         * is 550; parentHeight 2000 gives percent 1100, so the peek is 800. A zero parent height
         * gives a peek of 0.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val layoutBottomSheet: LinearLayout = requireView().findViewById(ViewIds.layout_bottom_sheet)
            layoutBottomSheet.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {

                override fun onGlobalLayout() {
                    this@SplashFragment.view?.findViewById<LinearLayout>(ViewIds.layout_bottom_sheet)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    var sheetHeight = 0
                    val parentHeight = this@SplashFragment.view?.findViewById<CoordinatorLayout>(ViewIds.coordinator_splash)?.measuredHeight ?: 0
                    val maxSize = resources.getDimensionPixelSize(R.dimen.home_bottom_sheet_height)
                    val percent = (parentHeight * 0.55).toInt()
                    if (percent < maxSize) {
                        sheetHeight = percent
                    } else if (parentHeight >= maxSize) {
                        sheetHeight = maxSize
                    }
                    bottomSheet = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(ViewIds.layout_bottom_sheet))
                    // The sheet starts collapsed at the computed peek height, can be hidden, and
                    // does not skip the collapsed state.
                    bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                    bottomSheet.isHideable = true
                    bottomSheet.skipCollapsed = false
                    bottomSheet.peekHeight = sheetHeight
                }
            })
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
        companion object {

            /**
             * Creates the fragment with an empty argument bundle.
             */
            fun createSplashFragment(): Fragment {
                val args = Bundle()
                return SplashFragment().setArgumentsOnce(args)
            }
        }
    }
}
