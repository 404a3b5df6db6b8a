/*
 * Shows a page in a CustomWebView, taking the URL, optional title and a navigation lock from
 * arguments that newInstance puts in a Bundle. onCreate reads those arguments, onCreateView
 * installs the shared webViewClient and the WebView settings, and onResume loads the URL on the
 * first resume only. A URL ending in .pdf is never shown in the WebView; it is handed to an
 * external app through ACTION_VIEW. When preventNavigation is set, any other link the user follows
 * is blocked. Views are looked up through findCachedView, whose cache onDestroyView clears so that
 * the next view hierarchy is searched fresh.
 */
package unnamed

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import biz.zetesis.busfinderdroid.R

import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.news.UrlHtmlResponse
import it.fenvivo.generic.views.CustomWebView

import java.util.concurrent.Future

class WebViewFragment : BaseLocationFragment() {
    /**
     * Maps a view id to the view found for it. The views belong to one view hierarchy, so the map
     * must be emptied whenever that hierarchy is destroyed.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private var listener: OnFragmentInteractionListener? = null
    private lateinit var url: String
    private var title: String? = null
    private var preventNavigation: Boolean = false
    private var pendingTask: Future<*>? = null
    /**
     * Ensures the initial URL is loaded once per view, or a PDF opened only once, not on every resume.
     */
    private var firstLoad = true
    /**
     * Shared by every WebView that this fragment creates. It shows the progress bar when a page
     * starts and hides it when the page finishes. It also forwards page starts and load errors to
     * the CustomWebView's errorViewClient.
     */
    private val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            (findCachedView(ViewIds.progressBar) as ProgressBar?)?.visibility = View.VISIBLE
            (findCachedView(ViewIds.webView) as CustomWebView?)?.errorViewClient?.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            (findCachedView(ViewIds.webView) as CustomWebView?)?.errorViewClient?.onReceivedError(view, request, error)
        }

        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()

            Logger.log("jF2O", "Url: $url")

            // The test is case-sensitive and checks the whole URL string, so "doc.PDF" or
            // "doc.pdf?x=1" does not match and loads in the WebView like any other link.
            if (url.endsWith(".pdf")) {
                if (isAttachedAndStarted()) {
                    try {
                        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(i)
                    } catch (e: ActivityNotFoundException) {
                        context?.let {
                            Toast.makeText(
                                it,
                                R.string.couldnt_find_app_to_handle_request,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                // The link is consumed even when the fragment is not attached and started, so a
                // PDF link never loads inside the WebView.
                return true
            } else {
                if (preventNavigation) {
                    return true
                }
            }

            return super.shouldOverrideUrlLoading(view, request)
        }

        // Older overload that takes the URL as a string. A null URL skips the PDF and lock checks
        // and goes straight to super.
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            url?.let {
                Logger.log("jF2O", "Url: $url")

                if (url.endsWith(".pdf")) {
                    if (isAttachedAndStarted()) {
                        try {
                            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(i)
                        } catch (e: ActivityNotFoundException) {
                            context?.let { ctx ->
                                Toast.makeText(
                                    ctx,
                                    R.string.couldnt_find_app_to_handle_request,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                    return true
                } else {
                    if (preventNavigation) {
                        return true
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            (findCachedView(ViewIds.progressBar) as ProgressBar?)?.visibility = View.GONE
        }
    }

    override fun onTaskStarted(taskTag: String) {
        // Only the task with this tag drives the progress bar and, on completion, loadResponse;
        // other tags are ignored.
        if (taskTag == "57iKLIAs") {
            (findCachedView(ViewIds.progressBar) as ProgressBar?)?.visibility = View.VISIBLE
        }
    }

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        if (taskTag == "57iKLIAs") {
            loadResponse(response)
        }
    }

    fun onTaskProgress(taskTag: String, page: Int) {

    }

    override fun cancelTasks() {
        cancelPendingTask()
    }

    fun cancelPendingTask() {
        cancelTask(pendingTask)
    }

    /**
     * Returns true when the WebView had history and stepped back, and false otherwise. The
     * non-null cast requires the fragment's view to exist.
     */
    fun goBackInWebView(): Boolean {
        (findCachedView(ViewIds.webView) as CustomWebView).wv.apply {
            if (canGoBack()) {
                this.goBack()
                return true
            }
        }

        return false
    }

    /**
     * On success the response is cast to UrlHtmlResponse and its HTML is loaded with url as the
     * base URL, so relative links resolve against it. The finally block hides the progress bar on
     * every path, including a failed cast or a null newsHtml.
     */
    fun loadResponse(response: Response?) {
        try {
            if (response != null && response.isSuccess) {
                response as UrlHtmlResponse

                (findCachedView(ViewIds.webView) as CustomWebView).wv.loadDataWithBaseURL(
                    url,
                    response.newsHtml!!,
                    "text/html",
                    "UTF-8",
                    ""
                )
                (findCachedView(ViewIds.webView) as CustomWebView).wv.requestFocus()
            } else {
                (findCachedView(ViewIds.webView) as CustomWebView).wv.loadUrl("")

            }
        } finally {
            (findCachedView(ViewIds.progressBar) as ProgressBar?)?.visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement OnFragmentInteractionListener; otherwise attaching throws and
        // the fragment cannot be shown.
        if (context is OnFragmentInteractionListener) {
            listener = context as OnFragmentInteractionListener?
        } else {
            throw RuntimeException(
                String.format(
                    "%s must implement OnFragmentInteractionListener",
                    context
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // key_url is required, and newInstance always puts it. key_title and
        // key_prevent_navigation are optional and fall back to "" and false.
        if (arguments?.containsKey("key_url") != true) {
            throw RuntimeException("Parametro mancante!!")
        }

        url = requireArguments().getString("key_url")!!
        title = requireArguments().getString("key_title", "")
        preventNavigation = requireArguments().getBoolean("key_prevent_navigation", false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pay_gtw_webview, container, false)

        // The bar stays hidden until a page starts, and it is indeterminate because no progress
        // percentage is reported to it.
        view.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
        view.findViewById<ProgressBar>(ViewIds.progressBar)?.isIndeterminate = true
        view.findViewById<CustomWebView>(ViewIds.webView).wv.apply {
            webViewClient = this@WebViewFragment.webViewClient

            // JavaScript and DOM storage are enabled, along with file and content access. Zoom
            // works by pinch only, since the built-in controls are kept off screen.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true

            settings.allowContentAccess = true
            settings.allowFileAccess = true

            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
        }


        return view
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()

        // The activity title changes only for a non-empty title, but the accessible title is
        // always set, using "" when there is no title.
        if (!title.isNullOrEmpty()) {
            activity?.title = title
        }

        DialogHelper.setAccessibleTitle(activity, title ?: "")

        // The first resume loads the page. Resuming again, for example after returning from
        // another screen, reloads nothing. After onDestroyView the flag is reset for non-PDF URLs,
        // so the new WebView loads again.
        if (firstLoad) {
            firstLoad = false

            // For a PDF URL the WebView stays empty and the external viewer is launched instead.
            if (url.endsWith(".pdf")) {
                if (isAttachedAndStarted()) {
                    try {
                        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(i)
                    } catch (e: ActivityNotFoundException) {
                        context?.let {
                            Toast.makeText(
                                it,
                                R.string.couldnt_find_app_to_handle_request,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            } else {
                (findCachedView(ViewIds.webView) as CustomWebView).wv.loadUrl(url)
            }
        }
    }

    override fun getFlag(): Boolean? {
        return false
    }

    interface OnFragmentInteractionListener

    companion object {
        /**
         * The title is stored only when it is non-empty; an empty or null title therefore reads
         * back as "" in onCreate.
         */
        fun newInstance(url: String, title: String? = null, preventNavigation: Boolean = false): Fragment {
            val fragment = WebViewFragment()
            val args = Bundle()
            args.putString("key_url", url)
            args.putBoolean("key_prevent_navigation", preventNavigation)
            if (!title.isNullOrEmpty()) {
                args.putString("key_title", title)
            }
            return fragment.setArgumentsOnce(args)
        }
    }

    override fun getSnackbarParent(): CoordinatorLayout {
        // The non-null cast requires the fragment's view to exist and to contain the coordinator.
        return findCachedView(ViewIds.coordinator) as CoordinatorLayout
    }

    fun getTaskTag(): String {
        return ""
    }

    // Looks up a view of the current layout and caches it by id
    fun findCachedView(id: Int): View? {
        viewCache[id]?.let { return it }
        // When there is no view yet, or the id is absent, nothing is cached, so a later call tries
        // again.
        val view = getView()?.findViewById<View>(id) ?: return null
        viewCache[id] = view
        return view
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without clearing the cache, findCachedView would keep returning views from the destroyed
        // hierarchy.
        clearViewCache()
        // For a PDF URL firstLoad stays false, so recreating the view does not reopen the external
        // viewer.
        if (!url.endsWith(".pdf")) {
            firstLoad = true
        }
    }
}
