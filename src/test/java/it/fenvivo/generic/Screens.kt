/*
 * Helpers that let Robolectric tests use the app as a user would: open activities, click by
 * visible text, and read the screen as lines of text. waitFor is the core loop. waitForScreen,
 * nextStarted, row and failPage all poll through it: they turn the main looper and read again
 * until a condition holds, or fail after ten seconds. describe turns the visible view tree into
 * indented lines such as "  button: Buy", which tests match with contains. BackendRule must have
 * run before signIn, since signIn reads BackendRule.current and the app's requests read the
 * backend.url property that the rule sets.
 */
package it.fenvivo.generic

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import stubbackend.StubBackend

/** Drives the app as a user would under Robolectric: runs the main looper and follows the screens it opens. */
object Screens {

    /**
     * The app keeps its session, notifier, thread pool, local broadcasts and event bus as process-wide singletons bound to the first
     * Application; Robolectric makes a new Application for each test, so each test binds them anew.
     */
    fun freshApp(): MyApplication {
        // Each pair is a class and the name of one of its static fields, read by reflection; every
        // field is cleared on its own, so the order in the list does not matter.
        for ((cls, field) in listOf(unnamed.AppSession::class.java to "INSTANCE", unnamed.Notifier::class.java to "instance",
                unnamed.ExecutorHolder::class.java to "executor",
                androidx.localbroadcastmanager.content.LocalBroadcastManager::class.java to "mInstance",
                org.greenrobot.eventbus.EventBus::class.java to "defaultInstance")) {
            // isAccessible opens the field even if it is private, and set(null, null) writes null
            // into a static field; a wrong name makes getDeclaredField throw NoSuchFieldException
            // and fails the test here.
            cls.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // The cast fails unless the Application that Robolectric built for this test is a
        // MyApplication.
        val app = RuntimeEnvironment.getApplication() as MyApplication
        // the host is online
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // The capabilities carry only NET_CAPABILITY_INTERNET and are set on the active network,
        // so a check of the active network's capabilities finds internet access.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // onCreate is called by hand only after the fields are cleared and the network is online,
        // so whatever it does at start sees both.
        app.onCreate()
        return app
    }

    /** Puts the device at a position: the GPS provider is on and has it as its last fix. */
    fun standAt(latitude: Double, longitude: Double) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // An accuracy of 10 m and a time of now make the fix recent and precise; latitude and
        // longitude are in degrees.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; accuracy = 10f; time = System.currentTimeMillis()
        })
    }

    /** Registers [email], confirms it as its mailed link would, and logs it in through the app's own requests: a test's starting point. */
    fun signIn(email: String, password: String) {
        // The order matters: register, then confirm the email on this test's StubBackend, then log
        // in; execute() gives its result straight back, and the login's result is cast to
        // TokenResponse before it is saved.
        val app = RuntimeEnvironment.getApplication()
        unnamed.RegisterTask(email, password, app).execute()
        BackendRule.current.confirmEmail(email)
        unnamed.AppSession.getInstance().saveToken(
            unnamed.LoginTask(email, password, app).execute() as it.fenvivo.generic.rest.response.accounts.TokenResponse)
    }

    /**
     * Runs the main looper until what [what] gives passes [check], and gives it; after 10 s the test fails with what
     * was seen last. [clock] moves the screen's clock on at each turn, for what the app does after a delay.
     */
    fun <T> waitFor(what: () -> T, clock: Duration = Duration.ZERO, check: (T) -> Boolean): T {
        // The deadline is wall-clock time; the clock argument moves only the looper's scheduler,
        // never this limit.
        val end = System.currentTimeMillis() + 10_000
        // The value is read once before the loop, so one that already passes is given back without
        // turning the looper.
        var seen = what()
        while (!check(seen)) {
            assertTrue("waited 10 s, still seen:\n$seen", System.currentTimeMillis() < end)
            // With Duration.ZERO only tasks already due run; with clock = 1 s, a task posted 3 s
            // ahead runs on the third turn.
            shadowOf(Looper.getMainLooper()).idleFor(clock)
            // The pause lets background threads, such as requests to the StubBackend, go on; at 20
            // ms a turn there are at most about 500 turns.
            Thread.sleep(20)
            seen = what()
        }
        return seen
    }

    /** Runs the main looper until [activity] starts another activity, which it gives. */
    fun nextStarted(activity: Activity): Intent = waitFor({ shadowOf(activity).nextStartedActivity }) { it != null }!!

    /** Runs the main looper until what the screen shows passes [check], which it gives. */
    fun waitForScreen(activity: Activity, check: (String) -> Boolean): String = waitFor({ describe(activity) }, check = check)

    /** The view of a list's row at [position], laid out as the screen would, once the list has taken its adapter's changes. */
    fun row(list: RecyclerView, position: Int): View = waitFor({
        // The list is measured and laid out by hand at a fixed 1080×1920 px on every turn, so the
        // rows that fit get bound; a row that is not laid out gives null and the loop tries again.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)
    }) { it != null }!!.itemView

    /** Creates, starts and resumes the activity that [intent] names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity {
        // The class comes from the intent's explicit component; an intent without one fails at the
        // !!.
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, post-create, resume and visible;
        // idle() then runs what those steps posted.
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Clicks the first visible text or button that shows [text] (the nearest clickable view holding it). */
    fun click(activity: Activity, text: String) {
        // The search is depth first in child order and skips invisible subtrees; only a TextView
        // whose whole text equals the given text matches.
        fun find(v: View): TextView? = when {
            v.visibility != View.VISIBLE -> null
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // The test fails here when no visible view shows the text.
        var target: View = find(activity.window.decorView)!!
        // The loop climbs to the nearest clickable ancestor; at the root, whose parent is not a
        // View, it stops and clicks that view anyway.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The web view of [activity] fails to load its page, as with no connection, or only a part of it (an image) when not
     * [mainFrame]: gives what the screen shows then.
     */
    fun failPage(activity: Activity, mainFrame: Boolean = true): String {
        // The view with id webView must exist and be a CustomWebView; its wv is what the error is
        // reported against.
        val web = activity.findViewById<it.fenvivo.generic.views.CustomWebView>(biz.zetesis.busfinderdroid.R.id.webView)!!.wv
        // The request names the page's current URL, or about:blank when there is none.
        val page = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(web.url ?: "about:blank")
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            // ERROR_HOST_LOOKUP, with its description, makes the failure look like a name lookup
            // that failed, as when there is no connection.
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // The WebViewClient that the screen set on the view gets the error directly, as the view
        // would report it.
        shadowOf(web).webViewClient.onReceivedError(web, page, error)
        // For a part of the page nothing is waited for: the looper is idled once and the screen is
        // given as it is, for the caller to judge.
        if (!mainFrame) {
            shadowOf(Looper.getMainLooper()).idle()
            return describe(activity)
        }
        // For the main frame the connection-error text must appear within 10 s, or the test fails.
        return waitForScreen(activity) { it.contains("Connection error, please try again.") }
    }

    /** What the screen shows: the activity, its title, visible texts, buttons and navigation items. */
    fun describe(activity: Activity): String {
        // The first line names the activity's class; each further line is indented two spaces and
        // starts with its kind, such as "  tab:" or "  title:".
        val lines = mutableListOf("Screen: ${activity.javaClass.simpleName}")
        fun walk(v: View) {
            // An invisible view hides its whole subtree.
            if (v.visibility != View.VISIBLE) return
            when (v) {
                is BottomNavigationView -> (0 until v.menu.size()).map { v.menu.getItem(it) }
                    .filter { it.isVisible }.forEach { lines.add("  tab: ${it.title}") }
                is Toolbar -> {
                    // A Toolbar adds its title line, then one line for each visible menu item; its
                    // children are still walked by the recursion below.
                    v.title?.let { lines.add("  title: $it") }
                    (0 until v.menu.size()).map { v.menu.getItem(it) }.filter { it.isVisible }
                        .forEach { lines.add("  menu: ${it.title}") }
                }
                is Button -> lines.add("  button: ${v.text}")
                is TextView -> if (v.text.isNotBlank()) lines.add("  text: ${v.text}")
            }
            // A BottomNavigationView's children are skipped because its menu already gave its
            // tabs; every other group is walked in child order, so lines follow the tree depth
            // first.
            if (v is ViewGroup && v !is BottomNavigationView) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(activity.window.decorView)
        // Lines are joined with "\n", so a test can match a line and the next together, e.g.
        // "text: 2\n  text: Castello".
        return lines.joinToString("\n")
    }
}

/** Starts the stand-in back end around a test and points the app's requests at it. */
class BackendRule : ExternalResource() {
    /**
     * A new rule instance is made for each test, so each test gets its own StubBackend.
     */
    val backend = StubBackend()

    /**
     * current is set before anything can use it, and the value start(0) gives is put after the
     * colon as the port.
     */
    override fun before() {
        current = backend
        System.setProperty("backend.url", "http://127.0.0.1:${backend.start(0)}")
    }

    /**
     * The property is cleared once the back end stops, so no later code reads the URL of a back
     * end that is gone.
     */
    override fun after() {
        backend.stop()
        System.clearProperty("backend.url")
    }

    /**
     * current is shared static state that holds the last rule's back end; reading it before any
     * before() has run throws, because it is lateinit.
     */
    companion object {
        /** The running test's back end, for the helpers above. */
        lateinit var current: StubBackend
    }
}
