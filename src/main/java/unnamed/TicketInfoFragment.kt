/*
 * Shows the details of a ticket: product data alone, or, for a purchased ticket, also the holder,
 * number, dates, validations, an invoice button and a transfer button. The arguments carry either
 * a product or a purchase as JSON; onCreate decodes them, and onCreateView then builds rows in the
 * details list from product and purchase. For a purchase, onResume starts a background reload
 * whose result returns through onTaskFinished, matched by tag, and updates the last validation and
 * the holder picture. Invoice results and transfer clicks go to the host activity through
 * TicketActionListener, which onAttach requires.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R
import com.bumptech.glide.Glide
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.GetPurchaseResponse
import it.fenvivo.generic.rest.response.smarticket.InvoiceResponse
import it.fenvivo.generic.views.LinearLayoutWithSeparator
import it.fenvivo.generic.views.TicketDetailItemView
import java.util.concurrent.Future
import unnamed.DateFormatter as DateHelper

class TicketInfoFragment : BaseLocationFragment(), View.OnClickListener {

    /**
     * Null when the fragment was built for a product only; this decides whether the invoice and
     * transfer buttons are shown and whether onResume reloads anything.
     */
    @JvmField
    var purchase: Purchase? = null
    /**
     * Assigned in onCreate from either argument, so it must run before onCreateView reads it, or
     * the lateinit access throws.
     */
    lateinit var product: Product
    /**
     * The task handles are kept so that each new request of the same kind cancels the stored one
     * first.
     */
    private var invoiceTask: Future<*>? = null
    private var purchaseTask: Future<*>? = null

    /**
     * Set in onAttach and cleared in onDetach; callers go through ?. so results that arrive after
     * detach are dropped.
     */
    private var listener: TicketActionListener? = null

    override fun onTaskFinished(
        taskTag: String, response: Response?,
        page: Int
    ) {
        super.onTaskFinished(taskTag, response, page)
        // Tags that match neither request are handled only by the superclass call above.
        when (taskTag) {
            PURCHASE_REQUEST_TAG ->
                handlePurchaseResponse(taskTag, response)
            INVOICE_REQUEST_TAG ->
                handleInvoiceResponse(taskTag, response)
        }
    }

    /**
     * Only the purchase load is retried; any other tag does nothing. The !! calls hold because
     * this tag is only started when purchase is set.
     */
    override fun retryTask(taskTag: String, page: Int) {
        when (taskTag) {
            PURCHASE_REQUEST_TAG -> loadPurchase(purchase!!.id!!)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_ticket_info, container, false)

        //Nascondo la sezione di Purchase se il ticket non e' stato aquistato
        if (purchase != null) {
            // The invoice button and its divider appear only for a purchased ticket.
            view.findViewById<AppCompatButton>(R.id.btn_request_invoice).visibility = View.VISIBLE
            view.findViewById<View>(R.id.divider_request_invoice).visibility = View.VISIBLE
        } else {
            view.findViewById<AppCompatButton>(R.id.btn_request_invoice).visibility = View.GONE
            view.findViewById<View>(R.id.divider_request_invoice).visibility = View.GONE
        }

        // Section 1: Product specific information
        view.findViewById<AppCompatTextView>(R.id.tv_ticket_name).text = product.getName()
        // Selecting the text view lets a marquee ellipsize, if the layout sets one, scroll a long
        // name.
        view.findViewById<AppCompatTextView>(R.id.tv_ticket_name).isSelected = true

        // If available, show validation info
        purchase?.validations?.let { validations ->
            if (validations.isNotEmpty()) {
                // Only the most recent validation is shown; a validation without a bus sets the
                // text to null.
                validations.last().let { validation ->
                    val validationText: AppCompatTextView = view.findViewById(R.id.tv_last_validation)
                    validationText.text =
                        validation.bus?.run {
                            this.checkString
                        }
                }
            }
        }

        // The description row is added only when the description is neither null nor empty.
        product.getDescription()?.let {
            // Description of product
            if (product.getDescription()!!.isNotEmpty()) {
                val description = TicketDetailItemView(attachedContext!!).apply {
                    setTitle(getString(R.string.ticket_description))
                    setValue(product.getDescription()!!)
                }
                view.findViewById<LinearLayoutWithSeparator>(R.id.ll_ticket_details).addView(description)
            }
        }

        purchase?.let { purchase ->
            // Ticket holder's name
            purchase.holderName?.let { holderName ->
                if (holderName.isNotEmpty()) {
                    // The holder row needs both parts non-empty; a set name with an empty surname
                    // adds no row.
                    purchase.holderSurname?.let { holderSurname ->
                        if (holderSurname.isNotEmpty()) {
                            val holder = TicketDetailItemView(attachedContext!!).apply {
                                setTitle(getString(R.string.ticket_holder))
                                setValue("$holderName $holderSurname")
                            }
                            view.findViewById<LinearLayoutWithSeparator>(R.id.ll_ticket_details).addView(holder)
                        }
                    }
                }
            }

            // Ticket's number
            purchase.ticketNumber?.let { ticketNumber ->
                if (ticketNumber.isNotEmpty()) {
                    val number = TicketDetailItemView(attachedContext!!).apply {
                        setTitle(getString(R.string.ticket_number))
                        setValue(ticketNumber)
                    }
                    view.findViewById<LinearLayoutWithSeparator>(R.id.ll_ticket_details).addView(number)
                }
            }

            purchase.purchaseDate?.let { purchaseDate ->
                val purchaseDateText = TicketDetailItemView(attachedContext!!).apply {
                    setTitle(getString(R.string.purchase_date))
                    // A null result from the formatter becomes an empty value, not a missing row.
                    setValue(DateHelper.formatDate(purchaseDate, "dd/MM/yyyy HH:mm") ?: "")
                }
                view.findViewById<LinearLayoutWithSeparator>(R.id.ll_ticket_details).addView(purchaseDateText)
            }

            // isValidated must be non-null on a purchase, or the !! throws while the view is
            // built.
            if (purchase.isValidated!!) {
                purchase.validationDate?.let { validationDate ->
                    val validationDateText = TicketDetailItemView(attachedContext!!).apply {
                        setTitle(getString(R.string.validation_date))
                        setValue(DateHelper.formatDate(validationDate, "dd/MM/yyyy HH:mm") ?: "")
                    }
                    view.findViewById<LinearLayoutWithSeparator>(R.id.ll_ticket_details).addView(
                        validationDateText
                    )
                }

                purchase.info?.let { purchaseInfo ->
                    val purchaseInfoItemView = TicketDetailItemView(attachedContext!!).apply {
                        // Both label and value come from the purchase info and must be non-null.
                        setTitle(purchaseInfo.label!!)
                        setValue(purchaseInfo.value!!)
                    }
                    view.findViewById<LinearLayoutWithSeparator>(R.id.ll_ticket_details).addView(
                        purchaseInfoItemView
                    )
                }

                purchase.validations?.let { validations ->
                    if (validations.isNotEmpty()) {
                        // Null buses and empty ids are dropped; validations on buses "12", none
                        // and "34" give the value "12, 34".
                        val busIds = validations.mapNotNull { validation ->
                            validation.bus?.id
                        }.filter { busId ->
                            busId.isNotEmpty()
                        }

                        // If no usable ids remain, no row is added.
                        if (busIds.isNotEmpty()) {
                            val validatedBusIds = TicketDetailItemView(attachedContext!!).apply {
                                setTitle(getString(R.string.validated_on_buses))
                                setValue(busIds.joinToString(", "))
                            }
                            view.findViewById<LinearLayoutWithSeparator>(R.id.ll_ticket_details).addView(
                                validatedBusIds
                            )
                        }
                    }
                }
            }

            // A null transferable flag counts as false and hides the button.
            purchase.isTransferable.let { transferable ->
                if (transferable == true) {
                    view.findViewById<AppCompatButton>(R.id.btn_transfer_ticket).visibility = View.VISIBLE
                } else {
                    view.findViewById<AppCompatButton>(R.id.btn_transfer_ticket).visibility = View.GONE
                }
            }
        }

        // Agency information
        val agencyInfo = TicketDetailItemView(attachedContext!!).apply {
            setTitle(getString(R.string.ticket_sold_by))
            setValue(getString(
                R.string.agency_info,
                product.vendor?.name,
                product.vendor?.address,
                product.vendor?.city,
                product.vendor?.phone,
                product.vendor?.website,
                product.vendor?.contactEmail
            ))
        }
        view.findViewById<LinearLayoutWithSeparator>(R.id.ll_ticket_details).addView(agencyInfo)

        // Disclaimer: a configured terms URL takes precedence over the product's one
        val termsUrl = AppConfig.getTermsUrl() ?: product.getTripConditionsUrl()

        val disclaimer = TicketDetailItemView(attachedContext!!).apply {
            setTitle(getString(R.string.ticket_notes_title))
            setValue(
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Html.fromHtml(getString(R.string.ticket_notes, termsUrl))
                } else {
                    Html.fromHtml(
                        getString(R.string.ticket_notes, termsUrl),
                        Html.FROM_HTML_MODE_LEGACY
                    )
                })
            // LinkMovementMethod makes the links in the rendered HTML clickable.
            setValueMovementMethod(LinkMovementMethod.getInstance())
        }
        view.findViewById<LinearLayoutWithSeparator>(R.id.ll_ticket_details).addView(disclaimer)

        // Both buttons share this fragment as their listener; onClick tells them apart by view id.
        view.findViewById<AppCompatButton>(R.id.btn_request_invoice).setOnClickListener(this)
        view.findViewById<AppCompatButton>(R.id.btn_transfer_ticket).setOnClickListener(this)
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement TicketActionListener; otherwise attaching fails at once instead
        // of silently losing callbacks.
        if (context !is TicketActionListener) {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        listener = context
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The invoice button is visible only for a purchase, and that purchase's invoiceId
            // must also be non-null.
            R.id.btn_request_invoice -> requestInvoice(purchase!!.invoiceId!!)
            R.id.btn_transfer_ticket -> listener?.run {
                // The transfer request is forwarded only while a listener is attached.
                onTransferRequested(purchase!!)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The product key is tested first; if both keys were present, product would be used and
        // purchase would stay null.
        when {
            arguments != null && requireArguments()
                .containsKey(KEY_PRODUCT) -> product = JsonUtils.fromJson(
                requireArguments().getString(KEY_PRODUCT)!!,
                Product::class.java
            )
            arguments != null && requireArguments()
                .containsKey(KEY_PURCHASE) -> purchase = JsonUtils.fromJson(
                requireArguments().getString(KEY_PURCHASE)!!,
                Purchase::class.java
            ).also {
                // A purchase must carry its product, since every row of the view reads product.
                product = it.product!!
            }
            else -> throw RuntimeException("Missing parameter!!")
        }

    }

    override fun onResume() {
        super.onResume()
        // The title is set on each resume, so it is restored when the fragment returns to the
        // front.
        activity?.setTitle(R.string.ticket_details)
        DialogHelper.setAccessibleTitleRes(activity, R.string.ticket_details)

        // Every resume reloads the purchase, refreshing the last validation and the holder
        // picture.
        purchase?.let {
            loadPurchase(it.id!!)
        }
    }

    fun requestInvoice(invoiceId: String) {
        // Any stored invoice task is cancelled before the new handle replaces it.
        cancelInvoiceRequest()
        invoiceTask = launchTaskDefault(
            InvoiceRequest(invoiceId, appContext!!),
            false
        )
    }

    private fun loadPurchase(purchaseCode: String) {
        // Any stored purchase task is cancelled before the new handle replaces it.
        cancelPurchaseRequest()
        purchaseTask = launchTaskDefault(
            PurchaseRequest(purchaseCode, appContext!!),
            true
        )
    }

    fun cancelInvoiceRequest() {
        cancelTask(invoiceTask)
    }

    fun cancelPurchaseRequest() {
        cancelTask(purchaseTask)
    }

    /**
     * Checks run in order: success, unauthorized, message, error message, then a generic error;
     * the finally block hides loading on every path, including the early returns.
     */
    private fun handleInvoiceResponse(
        taskTag: String,
        response: Response?,
    ) {
        try {
            if (response?.isSuccess == true) {
                (response!! as InvoiceResponse).run {
                    listener?.onInvoiceAvailable(invoice!!)
                }
                return
            }

            // An unauthorized response ends here with no message.
            if (response?.isUnauthorized == true) return

            // Show an error message
            if (response?.hasMessage() == true) {
                // The isAdded check stops requireContext from throwing when the response arrives
                // after detach.
                if (isAdded) {
                    DialogHelper.showAppMessageText(
                        requireContext(), response.message!!
                    )
                }

                return
            } else if (response?.hasErrorMessage() == true) {
                if (isAdded) {
                    DialogHelper.showAppMessageText(
                        requireContext(), response.errorMessage!!
                    )
                }

                return
            }

            // Any other failure
            showError(false, taskTag)
        } finally {
            hideLoading()
        }
    }

    /**
     * Unlike the invoice handler, this one hides no loading, logs out on an unauthorized response
     * and shows no dialog for an error message.
     */
    private fun handlePurchaseResponse(
        taskTag: String,
        response: Response?,
    ) {
        if (response?.isSuccess == true) {
            (response!! as GetPurchaseResponse).run {
                this.purchase?.validations?.let { validations ->
                    if (validations.isNotEmpty()) {
                        validations.last().let { validation ->
                            val validationText: AppCompatTextView = requireView().findViewById(R.id.tv_last_validation)
                            validationText.text =
                                validation.bus?.run {
                                    this.checkString
                                }
                        }
                    }
                }
                this.purchase?.let {
                    val imageUrl= it.imageUrl
                    // The picture is shown only for a non-empty URL; otherwise its visibility
                    // stays as the layout sets it.
                    if(imageUrl!=null && imageUrl.isNotEmpty()){
                        requireView().findViewById<AppCompatImageView>(R.id.iv_holder_picture).visibility = View.VISIBLE
                        // When the fragment has no context no image load starts.
                        this@TicketInfoFragment.context?.run {
                            // The gray account icon serves as both the placeholder and the error
                            // image.
                            Glide.with(this)
                                .load(imageUrl)
                                .placeholder(R.drawable.ic_account_circle_gray_24)
                                .error(R.drawable.ic_account_circle_gray_24)
                                .into(requireView().findViewById<AppCompatImageView>(R.id.iv_holder_picture))
                        }
                    }
                }
            }
            return
        }

        // If the token is invalid, log the user out
        if (response?.isUnauthorized == true) {
            // An unauthorized purchase load is treated as an invalid token and ends the session.
            logout()
            return
        }

        // Nothing else to do when the response carries an error message
        if (response?.hasErrorMessage() == true) {
            return
        }

        // Any other failure
        showError(true, taskTag)
    }

    override fun getScreenName(): String {
        return "info ticket"
    }

    override fun getFlag(): Boolean? {
        return false
    }

    override fun getSnackbarParent(): CoordinatorLayout {
        // Snackbars are anchored to the coordinator in this fragment's layout, so the view must
        // exist.
        return requireView().findViewById<CoordinatorLayout>(R.id.coordinator)
    }

    override fun stopLoading() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the hosting activity; onInvoiceAvailable receives a fetched invoice and
     * onTransferRequested receives the purchase to transfer.
     */
    interface TicketActionListener {
        fun onInvoiceAvailable(invoice: Invoice)
        fun onTransferRequested(purchase: Purchase)
    }

    companion object {
        /**
         * Only one of these two argument keys is expected; onCreate reads whichever is present,
         * product first.
         */
        private const val KEY_PRODUCT = "key_product"
        private const val KEY_PURCHASE = "key_purchase"

        /**
         * These tags tie each finished task to its handler in onTaskFinished and retryTask.
         */
        private const val INVOICE_REQUEST_TAG = "L74HO"
        private const val PURCHASE_REQUEST_TAG = "6THSkaV"

        /**
         * The product is passed as a JSON string and decoded again in onCreate, so the fragment
         * has no purchase.
         */
        fun createForProduct(product: Product): Fragment {
            val args = Bundle()
            args.putString(KEY_PRODUCT, JsonUtils.toJson(product))
            return TicketInfoFragment().setArgumentsOnce(args)
        }

        /**
         * The purchase is passed as JSON; onCreate takes the product from it, so that product must
         * be set.
         */
        fun createForPurchase(purchase: Purchase): Fragment {
            val args = Bundle()
            args.putString(KEY_PURCHASE, JsonUtils.toJson(purchase))
            return TicketInfoFragment().setArgumentsOnce(args)
        }


    }
}
