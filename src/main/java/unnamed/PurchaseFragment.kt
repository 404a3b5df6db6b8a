/*
 * The product, quantity, date and passenger counts come from the base class. onViewCreated adds a
 * price row and a buy button. A tap runs createPurchase. onTaskFinished keeps a successful
 * CreatePurchaseResponse and hands it to the listener. retryCreatePurchase later turns that stored
 * response into an InitPaymentRequest. When the payment answer arrives, it is forwarded together
 * with the stored invoice id, so the creation must succeed before the payment step can run.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.paygtw.InitPaymentResponse
import it.fenvivo.generic.rest.response.smarticket.CreatePurchaseResponse
import it.fenvivo.generic.views.LinearLayoutWithSeparator
import it.fenvivo.generic.views.TicketDetailItemView

/**
 * Buying a product: its price and quantity and a buy button that creates the purchase; once the
 * host confirms it, the payment of the created purchase starts.
 */
class PurchaseFragment : BaseTicketFragment() {

    /**
     * Null until a creation succeeds. While it is null, retryCreatePurchase does nothing and the
     * payment callback receives an empty invoice id.
     */
    private var createPurchaseResponse: CreatePurchaseResponse? = null

    override fun getScreenName(): String = "acquisto biglietto"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val details = view.findViewById<LinearLayoutWithSeparator>(R.id.ll_details)
        details.addView(TicketDetailItemView(requireContext()).apply {
            setTitle(product.getName() ?: "")
            setValue(product.getPrice() ?: "")
        })
        val buy = AppCompatButton(requireContext())
        // The id lets onClick recognise this button among the views it receives.
        buy.id = R.id.btn_buy
        buy.setText(R.string.buy)
        buy.setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.actions_container).addView(buy)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.btn_buy) createPurchase()
    }

    private fun createPurchase() {
        // Without an application context no request is launched.
        val ctx = appContext ?: return
        // A quantity of 0 or less is sent as 1. Passenger counts of 0 are sent as null through
        // takeIf. For example, adults 2, children 0 and infants 0 send 2, null and null.
        launchTaskDefault(
            CreatePurchaseRequest(
                ctx, product.getId().toString(), if (quantity > 0) quantity else 1,
                product.getDeparture()?.stop?.id?.toInt(), product.getDestination()?.stop?.id?.toInt(),
                null, null, null, null, date, null, adults.takeIf { it > 0 }, children.takeIf { it > 0 }, infants.takeIf { it > 0 }
            ), true
        )
    }

    /** Starts the payment of the purchase created last. */
    fun retryCreatePurchase() {
        val created = createPurchaseResponse ?: return
        // Both the stored response and the context must be present; either one missing ends the
        // call silently.
        launchTaskDefault(InitPaymentRequest(created, appContext ?: return), true)
    }

    override fun onTaskStarted(taskTag: String) {
        showLoadingDefault()
    }

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)
        hideLoading()
        // The order matters: null, authorisation, email and failure checks come before the type
        // checks, so a failed CreatePurchaseResponse is never stored.
        when {
            response == null -> showError(true, taskTag, page)
            response.isUnauthorized -> listener?.onLoginRequested()
            response.isEmailNotVerified -> listener?.onEmailVerificationRequired()
            // When the response has no error message, the generic connection-error text is shown
            // instead.
            !response.isSuccess -> DialogHelper.showAppMessageText(requireContext(), response.errorMessage ?: getString(R.string.connection_error_please_retry))
            response is CreatePurchaseResponse -> {
                createPurchaseResponse = response
                listener?.onPurchaseCreated(response)
            }
            response is InitPaymentResponse -> listener?.onPaymentInitiated(response, createPurchaseResponse?.invoiceId ?: "")
        }
    }

    /**
     * Only the tag "GMi" retries the payment start. Every other tag re-runs createPurchase from
     * the current product and counts.
     */
    override fun retryTask(taskTag: String, page: Int) {
        if (taskTag == "GMi") retryCreatePurchase() else createPurchase()
    }

    /** A product not yet bought has no advertisement. */
    override fun loadAd() {
    }
}
