/*
 * Shows a purchase summary (product items and total amount) together with the user's stored
 * payment card, offering retry, delete and buy actions. newInstance stores the
 * CreatePurchaseResponse as JSON in the arguments, onCreate rebuilds it, and onCreateView fills
 * the summary views and wires the click handlers. Every onResume submits a token fetch to the
 * shared executor; results come back through onTaskFinished, which routes them by tag to
 * onTokensLoaded or onDeleteResult, and both update the CardInfoItemView. The paymentToken field
 * is set only when exactly one complete token loads; the delete task acts on it, and it is shown
 * again when a delete does not succeed. Buy is forwarded to the host through
 * PaymentResumeListener.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.ContentLoadingProgressBar
import biz.zetesis.busfinderdroid.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.Snackbar
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.paygtw.PaymentTokensResponse
import it.fenvivo.generic.rest.response.smarticket.CreatePurchaseResponse
import it.fenvivo.generic.views.CardInfoItemView
import it.fenvivo.generic.views.TicketDetailItemView
import java.util.concurrent.Future
import unnamed.PaymentCard as PaymentToken
import unnamed.PaymentTokensRequest as FetchPaymentTokensTask

class PaymentResumeFragment : BaseTaskFragment(), View.OnClickListener {
    /**
     * Set only by onTokensLoaded. While it is null, deletePaymentToken submits nothing, and
     * onDeleteResult's non-success paths assert it non-null.
     */
    private var paymentToken: PaymentToken? = null

    /**
     * Handle to the running delete task, kept so it can be cancelled before a new delete or in
     * cancelRequests.
     */
    private var deleteTask: Future<*>? = null

    /**
     * Handle to the running token fetch, cancelled before each new fetch and in cancelRequests.
     */
    private var refreshTask: Future<*>? = null
    /**
     * Assigned in onAttach. The context!! uses in click, delete and refresh code rely on that
     * having happened.
     */
    private var context: Context? = null
    private var listener: PaymentResumeListener? = null


    /**
     * Filled in onCreate. onCreateView and refreshPaymentTokens read it, so it must not be touched
     * before onCreate.
     */
    lateinit var createPurchaseResponse: CreatePurchaseResponse

    companion object {

        /**
         * The purchase travels as a JSON string in the arguments bundle, which Android keeps
         * across fragment recreation, so onCreate can always rebuild it.
         */
        fun newInstance(createPurchaseResponse: CreatePurchaseResponse): BottomSheetDialogFragment {
            val fragment = PaymentResumeFragment()
            val args = Bundle()
            args.putString(
                "key_create_purchase_response",
                JsonUtils.toJson(createPurchaseResponse)
            )
            fragment.arguments = args
            return fragment
        }

    }

    fun onSetupComplete() {}

    /**
     * The first tag goes to the token handler and the second to the delete handler; any other tag
     * is ignored.
     */
    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        if (taskTag == "S2xK9kp7") {
            onTokensLoaded(taskTag, response)
        } else if (taskTag == "F9l") {
            onDeleteResult(taskTag, response)
        }
    }

    fun onTaskProgress(taskTag: String, page: Int) {

    }

    /**
     * Either known tag puts the card view back into its loading state; other tags do nothing.
     */
    fun onTaskFailed(taskTag: String) {
        if (taskTag == "S2xK9kp7") {
            requireView().findViewById<CardInfoItemView>(ViewIds.cardInfoView).showLoading()
        } else if (taskTag == "F9l") {
            requireView().findViewById<CardInfoItemView>(ViewIds.cardInfoView).showLoading()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        // Throwing here guarantees a listener exists, so onBuyRequested always has a receiver once
        // the fragment is attached.
        if (context is PaymentResumeListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnPaymentResumeFragmentInteractionListener")
        }
    }

    /**
     * Retry and delete ids come from the CardInfoItemView listeners set in onCreateView, and buy
     * comes from the button.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        if (id == R.id.btn_retry) {
            refreshPaymentTokens()
        } else if (id == R.id.btn_delete_card) {
            // The dialog needs the attached context; confirmDelete is passed as its callback.
            if (isAdded) {
                DialogHelper.showYesNo(
                    context!!,
                    R.string.app_name,
                    R.string.sure_delete_payment_token,
                    false,
                    this::confirmDelete,
                    null
                )
            }
        } else if (id == R.id.btn_buy) {
            listener?.onBuyRequested()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this key the fragment was not built through newInstance; failing early stops a
        // later uninitialized lateinit access.
        if (arguments == null || !requireArguments().containsKey("key_create_purchase_response")) {
            throw RuntimeException("Parametri mancanti!!")
        }
        val json = requireArguments().getString("key_create_purchase_response")
        createPurchaseResponse =
            JsonUtils.fromJson(json!!, CreatePurchaseResponse::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_payment_resume, container, false)
        // productItems and totalAmount are asserted non-null, so a response lacking either throws
        // while the view is being built.
        val productItem = view?.findViewById<View>(ViewIds.productItemsView) as TicketDetailItemView?
        productItem?.setValue(createPurchaseResponse.productItems!!.toString())
        val totalAmount = view?.findViewById<View>(ViewIds.totalAmountView) as TicketDetailItemView?
        totalAmount?.setValue(getString(R.string.x_euros_double, createPurchaseResponse.totalAmount!!))
        view?.findViewById<CardInfoItemView>(ViewIds.cardInfoView)?.setOnRetryClickListener(this)
        view?.findViewById<CardInfoItemView>(ViewIds.cardInfoView)?.setOnDeleteCardClickListener(this)
        view?.findViewById<AppCompatButton>(ViewIds.buyButton)?.setOnClickListener(this)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Tokens are fetched again on every resume, and refreshPaymentTokens first cancels any
        // fetch still running.
        refreshPaymentTokens()
    }

    override val snackbarAnchor: CoordinatorLayout get() {
        return requireView().findViewById(ViewIds.coordinator)
    }

    /**
     * A retry from the base-class error UI always refetches tokens, whatever the tag.
     */
    override fun onRetry(taskTag: String, page: Int) {
        refreshPaymentTokens()
    }

    override fun cancelRequests() {
        cancelDeleteTask()
        cancelRefreshTask()
    }

    private fun cancelDeleteTask() {
        // isDone != true holds both when no task exists and when one is still running; in the null
        // case the safe call below does nothing.
        if (this.deleteTask?.isDone != true) {
            this.deleteTask?.cancel(true)
        }
    }

    private fun cancelRefreshTask() {
        if (this.refreshTask?.isDone != true) {
            this.refreshTask?.cancel(true)
        }
    }

    private fun confirmDelete(di: DialogInterface, i: Int) {
        deletePaymentToken()
    }

    private fun deletePaymentToken() {
        // Cancelling any earlier delete keeps at most one delete in flight.
        cancelDeleteTask()

        if (NetworkStatusChecker.isConnected(context!!)) {
            val paymentToken = this.paymentToken
            // With no loaded card, no task is submitted.
            paymentToken?.also {
                this.deleteTask = ExecutorHolder.getOrCreateExecutor().submit(
                    DeletePaymentTokenTask(
                        it,
                        context!!
                    )
                )
            }

        } else {
            // Offline state is reported through the base class under the delete tag.
            showNoConnection("F9l", false)
        }
    }

    private fun refreshPaymentTokens() {
        cancelRefreshTask()

        if (NetworkStatusChecker.isConnected(context!!)) {
            refreshTask = ExecutorHolder.getOrCreateExecutor().submit(
                FetchPaymentTokensTask(
                    context!!,
                    createPurchaseResponse.merchantId
                )
            )
        } else {
            // Unlike delete, an offline fetch only shows a short snackbar on the coordinator.
            Snackbar.make(
                requireView().findViewById<CoordinatorLayout>(ViewIds.coordinator),
                R.string.no_connection,
                Snackbar.LENGTH_SHORT
            ).show()
        }

    }

    override val progressBar: ContentLoadingProgressBar? get() {
        return null
    }

    override fun getFlag(): Boolean? {
        return false
    }

    /**
     * Only success clears the card view. An error message, a plain failure or a null response all
     * redisplay the previous card from paymentToken, and an error message also opens a dialog when
     * attached.
     */
    private fun onDeleteResult(taskTag: String, response: Response?) {
        if (response != null) {
            if (response.isSuccess) {
                requireView().findViewById<CardInfoItemView>(ViewIds.cardInfoView).clearCard()
            } else if (response.hasErrorMessage()) {
                if (isAdded) {
                    DialogHelper.showAppMessageText(context!!, response.errorMessage!!)
                }
                requireView().findViewById<CardInfoItemView>(ViewIds.cardInfoView).showCard(
                    paymentToken!!.maskedPan!!,
                    paymentToken!!.expireDate!!
                )
            } else {
                requireView().findViewById<CardInfoItemView>(ViewIds.cardInfoView).showCard(
                    paymentToken!!.maskedPan!!,
                    paymentToken!!.expireDate!!
                )
                hideProgress()
            }
        } else {
            requireView().findViewById<CardInfoItemView>(ViewIds.cardInfoView).showCard(
                paymentToken!!.maskedPan!!,
                paymentToken!!.expireDate!!
            )
            hideProgress()
        }
    }

    /**
     * A card is shown only on success with exactly one token that has both maskedPan and
     * expireDate. For example, two tokens give size 2 > 1 and fall through to clearCard, and an
     * empty list clears too. Failures reset the view instead.
     */
    private fun onTokensLoaded(taskTag: String, response: Response?) {
        if (response != null) {
            if (response.isSuccess) {
                // This cast assumes every successful response for this tag is a
                // PaymentTokensResponse; any other type throws ClassCastException.
                val paymentTokensResponse = response as PaymentTokensResponse
                val paymentTokens = paymentTokensResponse.paymentTokens
                if (paymentTokens != null && paymentTokens.isNotEmpty()) {
                    val paymentToken = paymentTokensResponse.paymentTokens!!.getOrNull(0)
                    // With the list already known to be non-empty, size <= 1 means exactly one
                    // token.
                    if (paymentToken != null && paymentTokensResponse.paymentTokens!!.size <= 1) {
                        if (paymentToken.maskedPan != null && paymentToken.expireDate != null) {
                            this.paymentToken = paymentToken
                            requireView().findViewById<CardInfoItemView>(ViewIds.cardInfoView).showCard(
                                paymentToken.maskedPan!!, paymentToken.expireDate!!
                            )
                            // Returning here skips the clearCard below, which handles every case
                            // that is not a single complete token.
                            return
                        }
                    }
                }
                requireView().findViewById<CardInfoItemView>(ViewIds.cardInfoView).clearCard()
            } else if (response.hasErrorMessage()) {
                if (isAdded) {
                    DialogHelper.showAppMessageText(context!!, response.errorMessage!!)
                }
                requireView().findViewById<CardInfoItemView>(ViewIds.cardInfoView).reset()
            } else {
                requireView().findViewById<CardInfoItemView>(ViewIds.cardInfoView).reset()
                hideProgress()
            }
        } else {
            requireView().findViewById<CardInfoItemView>(ViewIds.cardInfoView).reset()
            hideProgress()
        }
    }

    /**
     * The host checks for this in onAttach; onBuyRequested is fired by the buy button.
     */
    interface PaymentResumeListener {
        fun onBuyRequested()
    }
}
