/*
 * Hosts a payment page in a web view and turns its outcome into calls on a host PaymentListener.
 * The payment data and invoice id arrive in the arguments. The redirect URL is loaded on the first
 * resume, and the web view client watches navigation for the success and error URLs. Reaching the
 * success URL stamps startTime and starts an invoice request; results come back through
 * onTaskFinished, keyed by task tag, to three handlers. Failed or undecided results are retried
 * with a five-second spacing measured from requestTime until forty seconds after startTime, after
 * which the payment is reported as finished. Rejected outcomes show a non-cancelable dialog whose
 * button reports cancellation.
 */
package unnamed

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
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
import it.fenvivo.generic.rest.response.paygtw.InitPaymentResponse
import it.fenvivo.generic.rest.response.smarticket.InquiryTicketResponse
import it.fenvivo.generic.rest.response.smarticket.InvoiceResponse
import it.fenvivo.generic.views.CustomWebView
import java.util.concurrent.Future
import unnamed.InvoiceRequest as GetInvoiceTask

/**
 * Must be attached to a Context that implements PaymentListener and given the arguments written by
 * newInstance, because onAttach and onCreate throw otherwise.
 */
class PayGtwWebviewFragment: BaseLocationFragment()
{
    /**
     * onPaymentFinished covers confirmed completion, a valid invoice and an expired retry window;
     * onPaymentCancelled is only ever called from the buttons of the dialogs shown here.
     */
    interface PaymentListener
    {
        fun onPaymentFinished()
        fun onPaymentCancelled()
    }

    /**
     * Set in onAttach and cleared in onDetach, so every call goes through ?. and is skipped once
     * the fragment is detached.
     */
    private var listener: PaymentListener? = null
    /**
     * Both of these are filled in onCreate; the web view clients and the start methods read them
     * and would throw UninitializedPropertyAccessException if reached earlier.
     */
    private lateinit var invoiceId: String
    private lateinit var initPaymentResponse: InitPaymentResponse
    /**
     * Each future holds the latest request of its kind and is handed to cancelTask before the next
     * launch of that kind.
     */
    private var invoiceFuture: Future<*>? = null
    private var inquiryFuture: Future<*>? = null
    private var prepareFuture: Future<*>? = null
    /**
     * Stamped when the success URL is intercepted, and the 40,000 ms (5 * 8 * 1000) retry window
     * runs from here. While it is still 0, the window check fails at once, so a failed result
     * reports the payment finished.
     */
    private var startTime: Long = 0
    /**
     * Only startGetInvoiceTask writes this value, so the retry delays in all three handlers are
     * measured from the last invoice request.
     */
    private var requestTime: Long = 0
    /**
     * Filled by findCachedView and emptied in onDestroyView, so views of a destroyed hierarchy are
     * not handed out again.
     */
    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Guards the one-time load of the redirect URL, so later resumes leave the current payment
     * page in place.
     */
    private var firstLoad3: Boolean = true
    /**
     * Bound to the main looper, so the delayed retries posted by the handlers run on the UI
     * thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    fun isCancellable(): Boolean?
    {
        return false
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)

        if (context is PaymentListener)
        {
            listener = context
        }
        else
        {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Both keys must be present, and their values are unwrapped with !!, so a key stored with
        // a null value still throws.
        if (arguments != null && (requireArguments().containsKey("key_init_payment") && requireArguments().containsKey("key_invoice_id")))
        {
            // Must match the JsonUtils.toJson encoding done in newInstance.
            initPaymentResponse = JsonUtils.fromJson(requireArguments().getString("key_init_payment")!!, InitPaymentResponse::class.java)
            invoiceId = requireArguments().getString("key_invoice_id")!!
        }
        else
        {
            throw RuntimeException("Parametro mancante!!")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        val view: View = inflater.inflate(R.layout.fragment_pay_gtw_webview, container, false)
        // The progress bar starts hidden; onPageStarted shows it and onPageFinished hides it
        // again.
        view.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
        // The inner WebView gets this fragment's clients so that navigation is intercepted;
        // JavaScript is on for the payment page, and zoom works by gesture with the on-screen
        // buttons hidden.
        view.findViewById<CustomWebView>(ViewIds.webView)?.wv?.webViewClient = webViewClient
        view.findViewById<CustomWebView>(ViewIds.webView)?.wv?.webChromeClient = chromeClient
        view.findViewById<CustomWebView>(ViewIds.webView)?.wv?.settings?.javaScriptEnabled = true
        view.findViewById<CustomWebView>(ViewIds.webView).wv.settings.setSupportZoom(true)
        view.findViewById<CustomWebView>(ViewIds.webView).wv.settings.builtInZoomControls = true;
        view.findViewById<CustomWebView>(ViewIds.webView).wv.settings.displayZoomControls = false;

        return view
    }

    override fun onDetach()
    {
        super.onDetach()
        listener = null
    }

    override fun onResume()
    {
        super.onResume()
        activity?.setTitle(R.string.payment)
        DialogHelper.setAccessibleTitleRes(activity, R.string.payment)

        if (firstLoad3)
        {
            firstLoad3 = false

            // The flag is cleared before the lookup, so if the web view or its inner WebView is
            // missing, nothing is loaded and no later resume tries again.
            val cwv: CustomWebView? = findCachedView(ViewIds.webView) as CustomWebView?
            if (cwv != null)
            {
                val wv: WebView? = cwv.wv
                if (wv != null)
                {
                    wv.loadUrl(initPaymentResponse.redirectUrl ?: "")
                }
            }
        }
    }

    override fun onTaskStarted(taskTag: String)
    {
        super.onTaskStarted(taskTag)

        // Each of the three tags handled in onTaskFinished shows the default loading indicator
        // when its task starts.
        when (taskTag)
        {
            "0zlKMtw4", "L74HO", "74bns9ewj" ->
                showLoadingDefault()
        }
    }

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int)
    {
        super.onTaskFinished(taskTag, response, page)

        // Results are routed by task tag; any other tag gets only the base handling.
        when (taskTag)
        {
            "0zlKMtw4" ->
                handlePrepareResponse(taskTag, response)

            "L74HO" ->
                handleInvoiceResponse(taskTag, response)

            "74bns9ewj" ->
                handleInquiryResponse(taskTag, response)
        }
    }

    fun onTaskProgress(taskTag: String, page: Int)
    {
    }

    /**
     * The empty body replaces the base behaviour and does not call super.
     */
    override fun stopLoading()
    {
    }

    fun clearViews()
    {
        viewCache.clear()
    }

    override fun getSnackbarParent(): CoordinatorLayout?
    {
        // The layout must contain the coordinator view, because the cast is not nullable.
        return findCachedView(ViewIds.coordinator) as CoordinatorLayout
    }

    override fun getScreenName(): String
    {
        return "pagamento bnl"
    }

    /**
     * Returns a cached view when one is present, otherwise it searches the fragment's current
     * view. Only hits are cached, so a miss returns null and is searched again on the next call. A
     * call made while view is null, before onCreateView or after onDestroyView, also misses.
     */
    fun findCachedView(id: Int): View?
    {
        val check = viewCache[id]
        if (check != null) return check
        val res = view?.findViewById<View?>(id)
        if (res != null)
        {
            viewCache[id] = res
        }
        return res
    }

    /**
     * The start methods call these helpers before they store a new future, so the previous future
     * of that kind always reaches cancelTask first.
     */
    private fun cancelInvoiceFuture()
    {
        cancelTask(invoiceFuture)
    }
    private fun cancelInquiryFuture()
    {
        cancelTask(inquiryFuture)
    }
    private fun cancelPrepareFuture()
    {
        cancelTask(prepareFuture)
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        clearViews()
    }

    /**
     * A successful inquiry ends the flow when completed (finished) or confirmed (cancel dialog),
     * and not-found shows the same dialog. Anything else falls through to the retry window below,
     * including a success that is neither completed nor confirmed.
     */
    private fun handleInquiryResponse(tag: String, response: Response?)
    {
        if (response != null && response.isSuccess)
        {
            val res = response as InquiryTicketResponse
            if (res.completed == true)
            {
                listener?.onPaymentFinished()
                return
            }
            else if (res.confirmed == true)
            {
                DialogHelper.showAppMessageWithListener(
                    attachedContext!!,
                    R.string.sorry_transaction_cant_be_completed,
                    cancelable = false,
                    onClickListener = { _, _ -> listener?.onPaymentCancelled() }
                )
                return
            }
        }
        else if (response != null && response.isNotFound)
        {
            DialogHelper.showAppMessageWithListener(
                attachedContext!!,
                R.string.sorry_transaction_cant_be_completed,
                cancelable = false,
                onClickListener = { _, _ -> listener?.onPaymentCancelled() }
            )
            return
        }
        val now = System.currentTimeMillis()
        // Example: with startTime = 100,000, retries continue while now < 140,000; after that the
        // payment is reported finished without a definite result.
        if (now < startTime + 5 * 8 * 1000)
        {
            Logger.log(
                TAG,
                (5 * 8 * 1000).toString() + " not passed yet"
            )
            // Example: with requestTime = 120,000 and now = 123,000, t = 3,000 and the retry is
            // posted after 2,000 ms; with now = 127,000, t = 7,000 and it starts at once.
            val t: Long = now - requestTime
            Logger.log(
                TAG,
                "Time between prepare call and response: $t"
            )
            if (t > 5 * 1000)
            {
                startInquiryTask()
            }
            else
            {
                handler.postDelayed({ startInquiryTask() }, 5 * 1000 - t)
            }
        }
        else
        {
            listener?.onPaymentFinished()
        }
    }

    /**
     * A failure is retried within the window and reports finished after it. A success reports
     * finished unless the invoice is flagged annullata, which shows the cancel dialog instead.
     */
    private fun handleInvoiceResponse(tag: String, response: Response?)
    {
        if (response == null || !response.isSuccess)
        {
            val now = System.currentTimeMillis()
            if (now < startTime + 5 * 8 * 1000)
            {
                Logger.log(
                    TAG,
                    (5 * 8 * 1000).toString() + " not passed yet"
                )
                val t: Long = now - requestTime
                Logger.log(
                    TAG,
                    "Time between getInvoice call and response: $t"
                )
                if (t > 5 * 1000)
                {
                    startGetInvoiceTask()
                }
                else
                {
                    // The delay makes up the rest of the 5,000 ms since the request, so t = 5,000
                    // gives a delay of 0.
                    handler.postDelayed({ startGetInvoiceTask() }, 5 * 1000 - t)
                }
            }
            else
            {
                listener?.onPaymentFinished()
            }
        }
        else
        {
            val res = response as InvoiceResponse
            if (res.invoice?.annullata == true)
            {
                DialogHelper.showAppMessageWithListener(
                    attachedContext!!,
                    R.string.sorry_transaction_cant_be_completed,
                    cancelable = false,
                    onClickListener = { _, _ -> listener?.onPaymentCancelled() }
                )
                return
            }
            listener?.onPaymentFinished()
        }
    }

    /**
     * Failures other than not-found use the same retry window as the other handlers. A success
     * that is neither completed nor confirmed hands over to inquiry polling through
     * startInquiryTask instead of retrying prepare.
     */
    private fun handlePrepareResponse(tag: String, response: Response?)
    {
        if (response == null || !response.isSuccess)
        {
            if (response != null && response.isNotFound)
            {
                DialogHelper.showAppMessageWithListener(
                    attachedContext!!,
                    R.string.sorry_transaction_cant_be_completed,
                    cancelable = false,
                    onClickListener = { _, _ -> listener?.onPaymentCancelled() }
                )
                return
            }
            val now = System.currentTimeMillis()
            if (now < startTime + 5 * 8 * 1000)
            {
                Logger.log(
                    TAG,
                    (5 * 8 * 1000).toString() + " not passed yet"
                )
                val t: Long = now - requestTime
                Logger.log(
                    TAG,
                    "Time between prepare call and response: $t"
                )
                if (t > 5 * 1000)
                {
                    startPrepareTask()
                }
                else
                {
                    handler.postDelayed({ startPrepareTask() }, 5 * 1000 - t)
                }
            }
            else
            {
                listener?.onPaymentFinished()
            }
        }
        else
        {
            // A successful prepare result must be an InquiryTicketResponse, or the cast throws.
            val res = response as InquiryTicketResponse
            if (res.completed == true)
            {

                listener?.onPaymentFinished()
            }
            else if (res.confirmed == true)
            {
                DialogHelper.showAppMessageWithListener(
                    attachedContext!!,
                    R.string.sorry_transaction_cant_be_completed,
                    cancelable = false,
                    onClickListener = { _, _ -> listener?.onPaymentCancelled() }
                )
            }
            else
            {
                startInquiryTask()
            }
        }
    }

    /**
     * Stamps requestTime for the delay computation in the handlers, then launches; getAppContext()
     * must be non-null here.
     */
    private fun startGetInvoiceTask()
    {
        cancelInvoiceFuture()
        requestTime = System.currentTimeMillis()
        invoiceFuture = launchTaskDefault(GetInvoiceTask(invoiceId, getAppContext()!!), false)
    }

    /**
     * These two methods launch the same TicketInquiryRequest and differ only in which future they
     * store; neither one updates requestTime.
     */
    private fun startInquiryTask()
    {
        cancelInquiryFuture()
        inquiryFuture = launchTaskDefault(TicketInquiryRequest(getAppContext()!!, invoiceId), false)
    }

    private fun startPrepareTask()
    {
        cancelPrepareFuture()
        prepareFuture = launchTaskDefault(TicketInquiryRequest(getAppContext()!!, invoiceId), false)
    }

    /**
     * Both overloads carry the same URL logic: the WebResourceRequest one for API 24 and up, the
     * String one for older releases. Returning true keeps the WebView from loading the URL itself.
     */
    private val webViewClient: WebViewClient = object: WebViewClient()
    {
        @TargetApi(24)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean
        {
            val url = request.url.toString()
            Logger.log(TAG, "Url: $url")
            // The match is exact string equality, so any difference in the URL misses it and the
            // page loads normally.
            if (url == initPaymentResponse.successUrl)
            {
                // Every hit restamps startTime, which restarts the 40-second window.
                startTime = System.currentTimeMillis()
                startGetInvoiceTask()
                return true
            }
            else if (url == initPaymentResponse.errorUrl)
            {
                // The dialog is shown only while the fragment is attached and started; otherwise
                // the URL is still consumed and no callback fires.
                if (isAttachedAndStarted())
                {
                    DialogHelper.showAppMessageWithListener(
                        attachedContext!!,
                        R.string.inform_you_transaction_wrong,
                        cancelable = false,
                        onClickListener = { _, _ -> listener?.onPaymentCancelled() }
                    )
                }
                return true
            }
            else if (url.endsWith(".pdf"))
            {
                // The PDF goes to an external viewer. If no app can open it, a toast is shown, and
                // the WebView still does not navigate.
                try
                {
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(i)
                }
                catch (ex: ActivityNotFoundException)
                {
                    context?.let { Toast.makeText(it, R.string.couldnt_find_app_to_handle_request, Toast.LENGTH_LONG).show() }
                }
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        // A null URL goes straight to the default handling. The error dialog here uses
        // showMessageWithListener with the app name as title, unlike the newer overload.
        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
        {
            if (url != null)
            {
                Logger.log(TAG, "Url: $url")
                if (url == initPaymentResponse.successUrl)
                {
                    startTime = System.currentTimeMillis()
                    startGetInvoiceTask()
                    return true
                }
                else if (url == initPaymentResponse.errorUrl)
                {
                    if (isAttachedAndStarted())
                    {
                        DialogHelper.showMessageWithListener(
                            attachedContext!!,
                            R.string.app_name,
                            R.string.inform_you_transaction_wrong,
                            cancelable = false,
                            listener = { _, _ -> listener?.onPaymentCancelled() }
                        )
                    }
                    return true
                }
                else if (url.endsWith(".pdf"))
                {
                    try
                    {
                        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(i)
                    }
                    catch (ex: ActivityNotFoundException)
                    {
                        context?.let { Toast.makeText(it, R.string.couldnt_find_app_to_handle_request, Toast.LENGTH_LONG).show() }
                    }
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
        {
            super.onPageStarted(view, url, favicon)
            // Shows the progress bar and passes the event on to the CustomWebView's
            // errorViewClient, as onReceivedError does.
            val pb: ProgressBar? = findCachedView(ViewIds.progressBar) as ProgressBar?
            pb?.visibility = View.VISIBLE
            (findCachedView(ViewIds.webView) as CustomWebView?)?.errorViewClient?.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)
        {
            super.onReceivedError(view, request, error)
            (findCachedView(ViewIds.webView) as CustomWebView?)?.errorViewClient?.onReceivedError(view, request, error)
        }

        override fun onPageFinished(view: WebView?, url: String?)
        {
            super.onPageFinished(view, url)
            val pb: ProgressBar? = findCachedView(ViewIds.progressBar) as ProgressBar?
            pb?.visibility = View.GONE
        }

        // Only delegates to the default WebViewClient handling of SSL errors.
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        )
        {
            super.onReceivedSslError(view, handler, error)
        }
    }

    private val chromeClient: WebChromeClient = object: WebChromeClient()
    {
        // Copies the load progress onto the progress bar.
        override fun onProgressChanged(view: WebView?, newProgress: Int)
        {
            super.onProgressChanged(view, newProgress)
            val pb: ProgressBar? = findCachedView(ViewIds.progressBar) as ProgressBar?
            pb?.progress = newProgress
        }
    }

    companion object
    {
        private const val TAG: String = "PayGtwWebviewFragment"

        // Stores the response as JSON and the invoice id under the two keys onCreate checks for.
        fun newInstance(response: InitPaymentResponse, invoiceId: String): Fragment
        {
            val args: Bundle = Bundle()
            args.putString("key_init_payment", JsonUtils.toJson(response))
            args.putString("key_invoice_id", invoiceId)

            return PayGtwWebviewFragment().setArgumentsOnce(args)
        }
    }
}
