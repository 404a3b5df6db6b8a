/*
 * Runs the ticket purchase flow in one fragment container. It picks the first screen from a JSON
 * extra, then swaps fragments as callbacks arrive from the hosted fragments and dialogs. A product
 * extra opens a purchase screen for that product, and a purchase extra opens that purchase and
 * takes its product. A created purchase either shows a payment-summary dialog or goes straight to
 * a success screen, and the fragment fields let a later retry reach the screen that started it.
 * Paths that end the flow prune the ticket cache before finishing, and the success paths also set
 * RESULT_OK for the caller.
 */
package it.fenvivo.generic.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import biz.zetesis.busfinderdroid.R

import it.fenvivo.generic.rest.response.paygtw.InitPaymentResponse
import it.fenvivo.generic.rest.response.smarticket.CreatePurchaseResponse
import it.fenvivo.generic.utils.GsonWrapper

import java.util.ArrayList
import java.util.Calendar

import unnamed.ApiConfig2
import unnamed.BaseLocationActivity
import unnamed.BaseTicketFragment
import unnamed.JsonUtils
import unnamed.Invoice
import unnamed.PayGtwWebviewFragment as PaymentFragment
import unnamed.PaymentResumeFragment
import unnamed.Product
import unnamed.Purchase
import unnamed.PurchaseFragment
import unnamed.RequestInvoiceDialogFragment
import unnamed.RequestStatusFragment
import unnamed.SuccessFragment
import unnamed.TicketCache
import unnamed.TicketInfoFragment
import unnamed.TransferTicketResumeFragment as TransferTicketEmailFragment
import unnamed.TransferTicketIntroFragment as TransferTicketFragment
import unnamed.TripInfo
import unnamed.ViewIds

class TicketActivity : BaseLocationActivity(), BaseTicketFragment.TicketFragmentListener, PaymentResumeFragment.PaymentResumeListener, PaymentFragment.PaymentListener, TicketInfoFragment.TicketActionListener, RequestInvoiceDialogFragment.RequestInvoiceListener, TransferTicketFragment.TransferTicketIntroListener, TransferTicketEmailFragment.OnTransferTicketResumeFragmentInteractionListener, RequestStatusFragment.RequestStatusListener {
    /**
     * Holds the views found by findCachedViewById so repeated lookups skip findViewById; entries
     * are never removed.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Product of the current flow, read when building the buyer-profiles link in
     * onRequestStatusAction.
     */
    private var selectedProduct: Product? = null
    private var selectedPurchase: Purchase? = null
    /**
     * Purchase screen built in onCreate from the product extra; it is the retry target when no
     * later purchase screen exists.
     */
    private var initialProductFragment: PurchaseFragment? = null
    /**
     * Latest purchase screen pushed by onBuyProduct or onTripsReserved; on retry it is preferred
     * over initialProductFragment.
     */
    private var productFragment: PurchaseFragment? = null
    /**
     * Kept so that onBuyRequested can dismiss the dialog shown by onPurchaseCreated.
     */
    private var paymentResumeDialog: PaymentResumeFragment? = null
    private var requestInvoiceDialog: RequestInvoiceDialogFragment? = null

    override fun getFragmentContainerId(): Int = R.id.fragment_container

    override fun hasBackNavigation(): Boolean = true

    override fun getToolbar(): Toolbar? = findCachedViewById(ViewIds.toolbar) as? Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket)
        window.setFlags(8192, 8192)

        // Only one extra is used: key_product wins when both are present, and with neither extra
        // no fragment is shown.
        val intent = intent
        if (intent != null) {
            if (intent.hasExtra("key_product")) {
                // The !! throws if the extra is present but holds a null string.
                val productString = intent.getStringExtra("key_product")!!
                val product = JsonUtils.fromJson(productString, Product::class.java)
                selectedProduct = product
                // The cast assumes createForProduct returns a PurchaseFragment; any other type
                // throws ClassCastException here.
                initialProductFragment = BaseTicketFragment.createForProduct(selectedProduct!!) as PurchaseFragment
                showFragment(initialProductFragment!!, false)
            } else if (intent.hasExtra("key_purchase")) {
                val purchaseString = intent.getStringExtra("key_purchase")!!
                selectedPurchase = JsonUtils.fromJson(purchaseString, Purchase::class.java)
                // The product comes from the purchase, so both start paths leave selectedProduct
                // set for later callbacks.
                selectedProduct = selectedPurchase?.product
                showFragment(BaseTicketFragment.createForPurchase(selectedPurchase!!), false)
            }
        }
    }

    override fun onRequestStatusAction(tag: String, errorCode: String) {
        // Only the tag set by onError opens an external page. Any other tag closes the activity,
        // for example tag.back_to_tickets from onPaymentError.
        if (tag == "tag.request_certification") {
            // The pop is skipped once state is saved, because the fragment manager rejects back
            // stack changes then; the link still opens.
            if (!supportFragmentManager.isStateSaved) {
                supportFragmentManager.popBackStack()
            }

            val uri: Uri
            // ECF001 opens the tax-code page, EBIP01 opens the buyer-profile page for the
            // product's agency, and any other code throws.
            when (errorCode) {
                "ECF001" -> {
                    uri = Uri.parse(ApiConfig2.taxCodesUrl)
                }
                "EBIP01" -> {
                    // With no product or no agency id, an empty path is passed to
                    // buyerProfilesUrl.
                    val path = selectedProduct?.getAgency()?.id?.toString() ?: ""
                    uri = Uri.parse(ApiConfig2.buyerProfilesUrl(path))
                }
                else -> throw RuntimeException("Unknown error code")
            }

            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.couldnt_find_app_to_handle_request, Toast.LENGTH_LONG).show()
            }
        } else {
            finish()
        }
    }

    override fun onOkClicked(tag: String) {
        // ilghw4 is the tag given to the purchase success screens in onPurchaseCreated and
        // onPaymentFinished; other tags, such as tag.finish, go to the base class.
        if (tag == "ilghw4") {
            // Valid tickets are dropped from the cache before RESULT_OK is returned, the same as
            // in onClose.
            TicketCache.getInstance().removeValid()
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            super.onOkClicked(tag)
        }
    }

    override fun onBuyProduct(product: Product, quantity: Int) {
        productFragment = BaseTicketFragment.createForProductQuantity(product, quantity) as PurchaseFragment
        showFragment(productFragment!!, true, "ProductFragment")
    }

    override fun onInvoiceAvailable(invoice: Invoice) {
        requestInvoiceDialog = RequestInvoiceDialogFragment.newInstance(invoice) as RequestInvoiceDialogFragment
        requestInvoiceDialog!!.show(supportFragmentManager, RequestInvoiceDialogFragment.dialogTag())
    }

    override fun onBuyRequested() {
        // Dismiss the dialog and retry the purchase on the current product fragment
        if (paymentResumeDialog != null) {
            paymentResumeDialog!!.dismiss()
        }

        // Retries on the latest purchase screen and falls back to the one built in onCreate. If
        // both are null, only the dismissal happens.
        val fragment = productFragment ?: initialProductFragment
        fragment?.retryCreatePurchase()
    }

    fun onTicketsExpired() {
        // Only expired entries are pruned, and no result is set, so the caller receives the
        // default RESULT_CANCELED.
        TicketCache.getInstance().removeExpired()
        finish()
    }

    override fun onPaymentInitiated(initPaymentResponse: InitPaymentResponse, invoiceId: String) {
        showFragment(PaymentFragment.newInstance(initPaymentResponse, invoiceId), true, "ProductFragment2")
    }

    override fun onTransferSucceeded(message: String) {
        showFragment(
            SuccessFragment.newInstance(
                "tag.finish",
                message,
                firstButtonText = getString(R.string.continua)
            ),
            true,
            null
        )
    }

    override fun onPaymentError(message: String, errorCode: String) {
        // Payment errors lead to a status screen tagged tag.back_to_tickets, and
        // onRequestStatusAction handles that tag by finishing.
        showFragment(
            RequestStatusFragment.newInstance(
                "tag.back_to_tickets",
                errorCode,
                message,
                "Richiesta in attesa",
                R.drawable.bg_pending_request,
                "Torna ai biglietti"
            )
        )
    }

    fun onPurchaseFinished() {
        // Same exit as onClose, but the cache is not cleared.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onPurchaseReceived(purchase: Purchase) {
        showFragment(BaseTicketFragment.createForPurchase(purchase), false)
    }

    override fun onPurchaseInfo(purchase: Purchase) {
        showFragment(TicketInfoFragment.createForPurchase(purchase), true, "PurchaseFragment")
    }

    override fun onTransferRequested(purchase: Purchase) {
        showFragment(TransferTicketFragment.newInstance(purchase), true, null)
    }

    override fun onEmailSubmitted(email: String, purchase: Purchase) {
        showFragment(TransferTicketEmailFragment.newInstance(email, purchase), true, "TransferTicketIntroFragment")
    }

    override fun onPurchaseCreated(createPurchaseResponse: CreatePurchaseResponse) {
        // A null purchaseCompleted counts as incomplete and shows the summary dialog; only an
        // explicit true reaches the success screen.
        if (createPurchaseResponse.purchaseCompleted != true) {
            paymentResumeDialog = PaymentResumeFragment.newInstance(createPurchaseResponse) as PaymentResumeFragment
            paymentResumeDialog!!.show(supportFragmentManager, "PaymentResumeDialogFragment")
            return
        }

        // Tagged ilghw4 so that its OK button reaches onOkClicked, which clears valid tickets and
        // returns RESULT_OK.
        val successFragment =
            SuccessFragment.newInstance(
                "ilghw4",
                getString(R.string.purchase_completed_remind_validate),
                firstButtonText = getString(R.string.continua)
            )
        showFragment(successFragment, false)
    }

    override fun onError(message: String, errorCode: String) {
        // The tag.request_certification tag routes this screen's action to the external form links
        // in onRequestStatusAction.
        showFragment(
            RequestStatusFragment.newInstance(
                "tag.request_certification",
                errorCode,
                message,
                "Nuova richiesta",
                R.drawable.bg_new_request,
                "Compila il modulo"
            )
        )
    }

    fun onRedeemSuccessful() {
        val successFragment =
            SuccessFragment.newInstance(
                "tag.finish",
                getString(R.string.redeem_successful_remember_validate),
                firstButtonText = getString(R.string.go_back_to_tickets)
            )
        showFragment(successFragment, false)
    }

    override fun onBack() {
        supportFragmentManager.popBackStack()
    }

    override fun onLoginRequested() = logout()

    override fun onPurchaseSelected(purchase: Purchase) = onPurchaseReceived(purchase)

    /**
     * Retry reuses onBuyRequested, so it dismisses any summary dialog and creates the purchase
     * again.
     */
    override fun onRetry() = onBuyRequested()

    /**
     * Cancelling payment pops back to the screen shown before the payment page.
     */
    override fun onPaymentCancelled() = onBack()

    override fun onChangeEmailRequested() = onBack()

    override fun onProductInfo(product: Product) {
        showFragment(TicketInfoFragment.createForProduct(product), true, "ProductFragment")
    }

    override fun onPaymentFinished() {
        // Same success screen as the one onPurchaseCreated shows for a completed purchase.
        val successFragment =
            SuccessFragment.newInstance(
                "ilghw4",
                getString(R.string.purchase_completed_remind_validate),
                firstButtonText = getString(R.string.continua)
            )
        showFragment(successFragment, false)
    }

    override fun onEmailVerificationRequired() {
        startActivity(Intent(this, EmailVerificationActivity::class.java))
    }

    override fun onCancel() {
        // Cancel prunes only expired tickets and sets no result, unlike onClose, which removes
        // valid ones and reports RESULT_OK.
        TicketCache.getInstance().removeExpired()
        finish()
    }

    override fun onClose() {
        TicketCache.getInstance().removeValid()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onTripsReserved(
        product: Product,
        quantity: Int,
        numAdults: Int,
        numChildren: Int,
        numInfants: Int,
        calendar: Calendar,
        trips: ArrayList<TripInfo>
    ) {
        // Stored as productFragment so that a later retry targets this trip-based purchase screen.
        productFragment = BaseTicketFragment.createForTrip(
            product,
            quantity,
            numAdults,
            numChildren,
            numInfants,
            calendar,
            trips
        ) as PurchaseFragment
        showFragment(productFragment!!, true, "ProductFragment")
    }

    fun findCachedViewById(resId: Int): View? {
        // A cache miss calls findViewById and stores only non-null results, so a missing id is
        // looked up again on every call.
        var view: View? = viewCache[resId]
        if (view == null) {
            view = findViewById(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }

    companion object {
        fun startWithProduct(product: Product, activity: Activity, requestCode: Int) {
            val intent = Intent(activity, TicketActivity::class.java)
            // The product is written as Gson JSON under key_product and read back with JsonUtils
            // in onCreate; the caller gets the outcome through onActivityResult with requestCode.
            intent.putExtra(
                "key_product",
                GsonWrapper.getInstance().toJson(product)
            )
            activity.startActivityForResult(intent, requestCode)
        }

        fun startWithPurchase(purchase: Purchase, activity: Activity, requestCode: Int) {
            val intent = Intent(activity, TicketActivity::class.java)
            // Same as startWithProduct but uses key_purchase, which onCreate opens through
            // createForPurchase.
            intent.putExtra(
                "key_purchase",
                GsonWrapper.getInstance().toJson(purchase)
            )
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
