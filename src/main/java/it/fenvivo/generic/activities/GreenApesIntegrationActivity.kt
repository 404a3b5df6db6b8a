/*
 * Hosts one fragment that links the user's account with an external rewards app and handles the
 * deep link that app sends back. The activity reads a username from the launching intent's data
 * and keeps it pending. Once fragments have resumed, it asks the fragment to connect with that
 * username. Otherwise a confirmed tap on the connect button comes back through LoadingCallback,
 * which either opens the external app or connects with the known username. The fragment runs
 * status, connect and disconnect tasks and keeps one Future per kind, so each new launch of a kind
 * cancels the previous one, and task responses switch its buttons between the connected and
 * disconnected states.
 */
package it.fenvivo.generic.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.base.Response
import java.util.LinkedHashMap
import java.util.concurrent.Future
import unnamed.BaseFragment
import unnamed.BaseLocationActivity
import unnamed.GreenApesDisconnectRequest
import unnamed.GreenApesProfileRequest
import unnamed.GreenApesProfileService
import unnamed.handleDefault
import unnamed.LoadingCallback
import unnamed.ViewIds

class GreenApesIntegrationActivity : BaseLocationActivity(), LoadingCallback {

    /**
     * Username taken from the deep link. A null or empty value means the next connect request must
     * go through the external app. onLoadingFinished clears it.
     */
    private var username: String? = null
    private var fragment: GreenApesIntegrationFragment? = null
    /**
     * Set when onCreate finds a username, so that onResumeFragments connects once, after the
     * fragment has resumed and has an attached context. That method then clears the flag so later
     * resumes do not connect again.
     */
    private var usernamePending: Boolean = false

    // Views already looked up, by id
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * Reached from the fragment's connect dialog. With no known username, it starts the external
     * app's connect action on the configured opening URL. With a username, it skips the app and
     * asks the fragment to connect straight away.
     */
    override fun onLoadingStarted() {
        if (username.isNullOrEmpty()) {
            val intent = Intent(
                "com.greenapes.horizontalandroid.connect",
                Uri.parse(getString(R.string.green_apes_opening_url))
            )
            try {
                startActivity(intent)
            }
            catch (e : ActivityNotFoundException) {
                // GreenApes not installed: open its store page, in the store app or else in the browser
                try {
                    val intentPlay = Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.greenapes.horizontalandroid"))
                    intentPlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intentPlay)
                }
                catch (e2 : ActivityNotFoundException) {
                    // This web URL is the last attempt; an ActivityNotFoundException thrown here
                    // is not caught.
                    val intentPlay2 = Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.greenapes.horizontalandroid"))
                    intentPlay2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intentPlay2)
                }
            }
        }
        else {
                // Nothing happens if the fragment has not been created.
                fragment?.connectWithUsername(username!!)
        }
    }

    /**
     * Called from the fragment's showDisconnectedState. After a disconnect or a status check that
     * ends disconnected, the old username is dropped, so the next connect goes through the
     * external app again.
     */
    override fun onLoadingFinished() {
        username = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_green_apes_integration)

        // A deep link coming back from GreenApes carries the username to connect
        intent?.dataString?.let { deepLink ->
            val scheme = getString(R.string.green_apes_url_scheme)
            // Only the text after the first '?username=' marker is kept, up to any second marker.
            // For example, a link that starts with the scheme and ends in '?username=alice' yields
            // 'alice'. A link without the marker leaves username null and nothing pending.
            if (deepLink.startsWith(scheme)) {
                deepLink.split("?username=").getOrNull(1)?.let { deepLinkUsername ->
                    username = deepLinkUsername
                    usernamePending = true
                }
            }
        }

        // The field is always null at this point on a fresh instance, so each activity creation
        // makes a new fragment.
        if (fragment == null) {
            fragment = GreenApesIntegrationFragment.newInstance() as GreenApesIntegrationFragment
        }
        showFragment(fragment!!)
    }

    override fun onResume() {
        super.onResume()
        supportActionBar?.let { actionBar ->
            actionBar.setTitle(R.string.ga_rewards)
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        if (usernamePending) {
            usernamePending = false
            username?.let {
                fragment
                    ?.connectWithUsername(it)
            }
        }
    }

    override fun getFragmentContainerId(): Int {
        return R.id.fragment_container
    }

    override fun getToolbar(): Toolbar? {
        // Goes through the activity's view cache; a missing view, or one that is not a Toolbar,
        // gives null through the safe cast.
        return findCachedView(ViewIds.toolbar) as? Toolbar
    }

    override fun isHomeEnabled(): Boolean {
        return true
    }

    /**
     * Returns the cached view, or looks it up once and caches it. A null lookup is not cached, so
     * a view that appears later can still be found. Entries live as long as the activity does.
     */
    fun findCachedView(id: Int): View? {
        viewCache[id]?.let { return it }
        val found = findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    companion object {
        @JvmStatic
        @JvmName("start")
        fun start(context: Context, data: Uri? = null) {
            // data becomes the intent data that onCreate reads as the deep link; with the default
            // null, no username is picked up.
            val intent = Intent(context, GreenApesIntegrationActivity::class.java)
            intent.data = data
            context.startActivity(intent)
        }
    }

    class GreenApesIntegrationFragment : BaseFragment(), View.OnClickListener {

        companion object {
            @JvmStatic
            fun newInstance(): Fragment {
                return GreenApesIntegrationFragment()
            }
        }

        /**
         * The hosting activity, set in onAttach and cleared in onDetach. Calls made through it
         * while detached are skipped.
         */
        private var listener: LoadingCallback? = null
        /**
         * One Future per task kind. Each request method cancels the previous Future of its kind
         * before launching a new one.
         */
        private var statusFuture: Future<*>? = null
        private var connectFuture: Future<*>? = null
        private var disconnectFuture: Future<*>? = null

        // Views already looked up, by id
        private val viewCache = LinkedHashMap<Int, View>()

        override fun onAttach(context: Context) {
            super.onAttach(context)
            // Attaching to a host that is not a LoadingCallback fails with a RuntimeException.
            if (context is LoadingCallback) {
                listener = context
            } else {
                throw RuntimeException("Missing params")
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_green_apes_integration, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // The connect button starts visible but disabled, and disconnect starts hidden, until
            // a task response picks a state. Both buttons share this fragment as their click
            // listener.
            super.onViewCreated(view, savedInstanceState)
            (findCachedView(ViewIds.btn_connect) as AppCompatButton).setVisibility(View.VISIBLE)
            (findCachedView(ViewIds.btn_connect) as AppCompatButton).setEnabled(false)
            (findCachedView(ViewIds.btn_disconnect) as AppCompatButton).setVisibility(View.GONE)

            (findCachedView(ViewIds.btn_connect) as AppCompatButton).setOnClickListener(this)
            (findCachedView(ViewIds.btn_disconnect) as AppCompatButton).setOnClickListener(this)
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // The cached views belong to the destroyed hierarchy. Clearing the cache makes
            // findCachedView look them up again in the next view.
            clearViewCache()
        }

        override fun onDetach() {
            listener = null
            super.onDetach()
        }

        fun onTasksFinished() {
        }

        override fun onResume() {
            super.onResume()
            // Status is rechecked on every resume, including the return from the external app, and
            // any earlier status check is cancelled first.
            startStatusCheck()
        }

        override fun onClick(v: View?) {
            // Each confirmation dialog is shown only while isAttachedAndStarted() holds.
            // Confirming connect hands control to the activity through onLoadingStarted, and
            // confirming disconnect runs requestDisconnect.
            val id = v?.id
            if (id == R.id.btn_connect) {
                 AlertDialog.Builder(requireContext())
                    .setTitle(R.string.want_open_greenapes)
                    .setMessage(R.string.teseo_wants_open_greenapes)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ga_open) { _, _ -> listener?.onLoadingStarted() }
                    .setNegativeButton(R.string.cancel, null)
                    .run { if (isAttachedAndStarted()) show() }
            }
            else if (id == R.id.btn_disconnect) {
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.sure_want_disconnect_green_apes)
                    .setMessage(R.string.if_disconnect_cant_collect_points)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ga_confirm) { _, _ -> requestDisconnect() }
                    .setNegativeButton(R.string.cancel, null)
                    .run { if (isAttachedAndStarted()) show() }
            }
        }

        override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
            super.onTaskFinished(taskTag, response, page)
            // dtt goes to handleConnectResponse, 3eW to handleRewardsResponse and kTa to
            // handleDisconnectResponse. Any other tag gets only the base handling.
            when (taskTag) {
                "dtt" -> handleConnectResponse(taskTag, response, page)
                "3eW" -> handleRewardsResponse(taskTag, response, page)
                "kTa" -> handleDisconnectResponse(taskTag, response, page)
            }
        }

        override fun onTaskStarted(taskTag: String) {
            super.onTaskStarted(taskTag)
            when (taskTag) {
                "dtt",
                "3eW",
                "kTa" -> {
                    // Each of the three routed tasks shows a cancelable loading indicator; other
                    // tags get only the base behaviour.
                    showLoadingDefault(cancelable = true)
                }
            }
        }

        fun onTaskFailed(taskTag: String, page: Int) {
        }

        fun startStatusCheck() {
            cancelStatusCheck()
            // Without an attached context, nothing is launched and statusFuture keeps its earlier
            // value.
            attachedContext?.let {
                statusFuture = launchTaskDefault(GreenApesProfileService(it), true)
            }
        }

        fun requestConnect(username: String) {
            cancelConnect()
            attachedContext?.let {
                connectFuture = launchTaskDefault(GreenApesProfileRequest(it, username), false)
            }
        }

        /**
         * This is the entry the activity calls, and it only delegates to requestConnect.
         */
        fun connectWithUsername(username: String) {
            requestConnect(username)
        }

        fun requestDisconnect() {
            cancelDisconnect()
            attachedContext?.let {
                disconnectFuture = launchTaskDefault(GreenApesDisconnectRequest(it), false)
            }
        }

        /**
         * Enables connect, hides disconnect, and clears the activity's username through
         * onLoadingFinished.
         */
        fun showDisconnectedState() {
            (findCachedView(ViewIds.btn_connect) as AppCompatButton).setVisibility(View.VISIBLE)
            (findCachedView(ViewIds.btn_connect) as AppCompatButton).setEnabled(true)
            (findCachedView(ViewIds.btn_disconnect) as AppCompatButton).setVisibility(View.GONE)
            (findCachedView(ViewIds.txt_description) as AppCompatTextView).setText(R.string.connect_green_apes_descr)
            listener?.onLoadingFinished()
        }

        /**
         * Leaves the connect button visible but disabled and shows disconnect.
         */
        fun showConnectedState() {
            (findCachedView(ViewIds.btn_connect) as AppCompatButton).setEnabled(false)
            (findCachedView(ViewIds.btn_disconnect) as AppCompatButton).setVisibility(View.VISIBLE)
            (findCachedView(ViewIds.txt_description) as AppCompatTextView).setText(R.string.connected_green_apes_descr)
        }

        /**
         * onSuccess shows the connected state, onAfterStatusReceived shows the disconnected state,
         * and onCancelled closes the hosting activity. page is passed as timestamp. Of the three
         * handlers, only this one asks for an animated success.
         */
        fun handleConnectResponse(taskTag: String?, response: Response?, page: Int) {
            handleDefault(
                taskTag,
                response,
                onSuccess = {
                    showConnectedState()
                },
                animateSuccessResp = true,
                timestamp = page,
                onAfterStatusReceived = {
                    showDisconnectedState()
                },
                onCancelled = {
                    activity?.finish()
                }
            )
        }

        /**
         * Uses the same callbacks as handleConnectResponse, without the success animation, for the
         * 3eW responses.
         */
        fun handleRewardsResponse(taskTag: String?, response: Response?, page: Int) {
            handleDefault(
                taskTag,
                response,
                onSuccess = {
                    showConnectedState()
                },
                animateSuccessResp = false,
                timestamp = page,
                onAfterStatusReceived = {
                    showDisconnectedState()
                },
                onCancelled = {
                    activity?.finish()
                }
            )
        }

        /**
         * Both success and onAfterStatusReceived lead to the disconnected state.
         */
        fun handleDisconnectResponse(taskTag: String?, response: Response?, page: Int) {
            handleDefault(
                taskTag,
                response,
                onSuccess = {
                   showDisconnectedState()
                },
                animateSuccessResp = false,
                timestamp = page,
                onAfterStatusReceived = {
                    showDisconnectedState()
                },
                onCancelled = {
                    activity?.finish()
                }
            )
        }

        fun cancelStatusCheck() {
            cancelTask(statusFuture)
        }

        fun cancelConnect() {
            cancelTask(connectFuture)
        }

        fun cancelDisconnect() {
            cancelTask(disconnectFuture)
        }

        /**
         * Caches in the same way as the activity's version, but searches the fragment's own view.
         * Before onCreateView or after onDestroyView, view is null, so the result is null and
         * nothing is cached.
         */
        fun findCachedView(id: Int): View? {
            viewCache[id]?.let { return it }
            val found = view?.findViewById<View>(id) ?: return null
            viewCache[id] = found
            return found
        }

        fun clearViewCache() {
            viewCache.clear()
        }

        override fun getScreenName(): String {
            return "greenapes"
        }

        override fun getFlag(): Boolean {
            return false
        }

        override fun getSnackbarParent(): CoordinatorLayout {
            return findCachedView(ViewIds.coordinator) as CoordinatorLayout
        }
    }
}
