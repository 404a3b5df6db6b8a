/*
 * Shows a purchased ticket and runs the server calls that act on it. onCreateView builds the
 * screen from the inherited purchase: trip rows, a QR bitmap encoded with ZXing, detail rows, and
 * one action panel chosen by the purchase state. Button clicks store a validation mode, then pass
 * the camera permission check and open the scanner under request code 123, and the scanned text is
 * sent through ValidateTicketTask. Every request is launched through launchTaskDefault, and its
 * result comes back through onTaskFinished, which routes it by task tag to one handler. After an
 * inquiry reports a completed payment, the fragment re-requests the purchase until it is paid or a
 * 40000 ms window has passed, leaving at least 5000 ms between calls.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.RawRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

import biz.zetesis.busfinderdroid.R

import it.fenvivo.generic.activities.ScanQrZbarZXingActivity
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.AdvertisementDataResponse
import it.fenvivo.generic.rest.response.smarticket.GetPurchaseResponse
import it.fenvivo.generic.rest.response.smarticket.InquiryTicketResponse
import it.fenvivo.generic.views.LinearLayoutWithSeparator
import it.fenvivo.generic.views.TicketDetailItemView

import java.util.EnumMap
import biz.zetesis.busfinderdroid.R.id as viewsIds
import java.util.concurrent.Future

/**
 * Relies on state inherited from BaseTicketFragment (purchase, listener, attachedContext,
 * appContext, adInfo) and on its task and loading helpers, so purchase must be set before the view
 * is created.
 */
class PurchasedTicketFragment : BaseTicketFragment() {

    companion object

    /**
     * Each field keeps the Future of the latest request of its kind, so the matching cancel helper
     * can stop that request before a new one replaces it.
     */
    private var prepareTask: Future<*>? = null
    private var inquiryTask: Future<*>? = null
    private var validationTask: Future<*>? = null
    private var retryTask: Future<*>? = null
    private var deleteTask: Future<*>? = null

    /**
     * Created anew by each playSound call and released in onStop.
     */
    private var player: MediaPlayer? = null

    /**
     * Maps a view id to the view found for it; filled lazily by findCachedView and cleared in
     * onDestroyView, so it never outlives the view hierarchy it came from.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Set by prepareTransaction; handlePurchaseResponse uses it to measure how long the last
     * purchase request took.
     */
    private var prepareStartTime: Long = 0L
    /**
     * Zero until an inquiry reports completion, and the wall clock is always far past 40000 ms, so
     * purchase responses never poll again before that point.
     */
    private var paymentCompletedAt: Long = 0L
    /**
     * -1 means no mode has been chosen yet. The value is kept so a later camera grant can resume
     * the same flow, and validateScannedCode uses it to choose the request variant.
     */
    private var validationMode = -1

    /**
     * Each validation button starts the same scan flow with its own mode: 100 for validate, 500
     * for change bus and 900 for checkout.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.btn_validate -> startValidation(100)
            R.id.btn_change_bus -> startValidation(500)
            R.id.btn_checkout -> startValidation(900)
            R.id.btn_delete -> {
                // The confirmation is shown only while the fragment is attached and started; only
                // the positive answer deletes, and the negative one has no action.
                if (isAttachedAndStarted) {
                    DialogHelper.showYesNoDialog(
                        attachedContext!!,
                        getString(R.string.app_name),
                        resources
                            .getQuantityString(R.plurals.sure_want_delete_tickets, 1),
                        false,
                        { _, _ -> deleteTickets() },
                        null
                    )
                }
            }
            R.id.btn_retry_purchase -> retryPurchase()
        }
    }

    /**
     * Unknown tags are ignored after the base class has seen the response.
     */
    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)

        when (taskTag) {
            ValidateTicketTask.TAG -> handleValidationResponse(taskTag, response)
            "1pmr" -> handleBasicResponse(taskTag, response)
            "uMShxWb" -> handleAdvertisementResponse(taskTag, response, page)
            "74bns9ewj" -> handleInquiryResponse(taskTag, response)
            "6THSkaV" -> handlePurchaseResponse(taskTag, response)
        }
    }

    /**
     * Tags that are not listed, such as the advertisement one, cause no change here.
     */
    fun onTaskError(taskTag: String) {

        when (taskTag) {
            ValidateTicketTask.TAG -> showLoadingDefault()
            "1pmr" -> showLoadingDefault()
            "74bns9ewj" -> showLoadingDefault()
            "6THSkaV" -> showLoadingDefault()
        }
    }

    /**
     * Each branch returns early, yet the finally block still runs, so the loading indicator is
     * hidden on every path, exceptions included.
     */
    private fun handleValidationResponse(taskTag: String, resp: Response?) {
        try {
            if (resp != null) {
                when {
                    resp.isSuccess -> {
                        if (isAttachedAndStarted) {
                            Toast.makeText(
                                attachedContext!!,
                                R.string.validation_completed,
                                Toast.LENGTH_LONG
                            )
                                .show()
                        }

                        //invio il comando di "play" del media player
                        playSound(R.raw.beep_ok, {
                            // Runs only after the sound has finished and the audio state has been
                            // restored, so the screen closes about one second after the beep ends.
                            listener?.onClose()
                        })

                        return
                    }
                    // A rejected session logs the user out and skips the error beep and the
                    // dialog.
                    resp.isUnauthorized -> {
                        logout()

                        return
                    }

                    resp.hasErrorMessage() -> {
                        if (isAttachedAndStarted) {
                            DialogHelper.showAppMessageText(attachedContext!!, resp.errorMessage!!)
                        }

                        // The error beep plays even when the dialog is skipped because the
                        // fragment is not started.
                        playSound(R.raw.beep_ko, {})

                        return
                    }
                }
            }

            // Reached for a null response, or a failure that is neither unauthorized nor carrying
            // a message.
            showError(true, taskTag)
        } finally {
            hideLoading()
        }
    }

    /**
     * Example: payment completed at T and the purchase is still unpaid at T+10000. If the request
     * took 2000 ms, the next prepare is posted 3000 ms later; if it took 6000 ms, it runs at once.
     * From T+40000 on, an unpaid reply ends the loop silently and the loading is hidden.
     */
    private fun handlePurchaseResponse(taskTag: String, resp: Response?) {
        // the loading stays visible while a new prepare call is pending
        var keepLoading = false
        try {
            if (resp != null) {
                if (resp.isSuccess) {
                    // The server copy replaces the current purchase, so later checks and the paid
                    // callback see the fresh state.
                    purchase = (resp as GetPurchaseResponse).purchase!!
                    if (purchase!!.isPaid == true) {
                        // A paid purchase is handed to the listener and polling stops; the finally
                        // block hides the loading.
                        listener?.onPurchaseReceived(purchase!!)
                        return
                    }
                    val now = System.currentTimeMillis()
                    // Polling continues only inside the 40000 ms window that starts at
                    // paymentCompletedAt.
                    if (now < paymentCompletedAt + 40000) {
                        Logger.log("PayGtwWebviewFragment", "40000 not passed yet")
                        val elapsed = now - prepareStartTime
                        Logger.log("PayGtwWebviewFragment", "Time between prepare call and response: $elapsed")
                        keepLoading = true
                        // The wait is 5000 ms minus the time the last request took, so calls start
                        // at least 5000 ms apart.
                        if (elapsed > 5000) {
                            prepareTransaction()
                        } else {
                            // Posted on the main looper because the next request and the UI
                            // updates must run on the main thread.
                            Handler(Looper.getMainLooper()).postDelayed({ prepareTransaction() }, 5000 - elapsed)
                        }
                        return
                    }
                    // The window has closed while the purchase is unpaid: no error is shown.
                    return
                } else if (resp.isUnauthorized) {
                    logout()
                    return
                }
            }
            showError(true, taskTag)
        } finally {
            // The loading is skipped only while another prepare call is pending, so the indicator
            // stays up across the whole polling loop.
            if (!keepLoading) {
                hideLoading()
            }
        }
    }

    /**
     * Three outcomes matter: completed starts the purchase polling, confirmed-but-incomplete or
     * not found closes the screen through a dialog, and anything else shows a generic error.
     */
    private fun handleInquiryResponse(taskTag: String, resp: Response?) {
        // the loading stays visible while the purchase is being prepared
        var keepLoading = false
        try {
            if (resp != null) {
                if (resp.isSuccess) {
                    val inquiryResponse = resp as InquiryTicketResponse
                    if (inquiryResponse.completed == true) {
                        // Starts the 40000 ms window that handlePurchaseResponse checks before
                        // polling again.
                        paymentCompletedAt = System.currentTimeMillis()
                        // Drops the cached valid tickets, so the next read of the cache does not
                        // return the state from before this payment.
                        TicketCache.getInstance().removeValid()
                        keepLoading = true
                        prepareTransaction()
                        return
                    }
                    // A success that is neither completed nor confirmed returns without any
                    // message.
                    if (inquiryResponse.confirmed == true) {
                        DialogHelper.showAppMessageWithListener(
                            attachedContext!!,
                            R.string.sorry_transaction_cant_be_completed,
                            false
                        ) { _, _ -> listener?.onClose() }
                    }
                    return
                } else if (resp.isNotFound) {
                    DialogHelper.showAppMessageWithListener(
                        attachedContext!!,
                        R.string.sorry_transaction_cant_be_completed,
                        false
                    ) { _, _ -> listener?.onClose() }
                    return
                }
            }
            // Also reached for a null response or any other failure status.
            showError(false, "")
        } finally {
            if (!keepLoading) {
                hideLoading()
            }
        }
    }

    /**
     * Handles the tag-"1pmr" responses. Success closes the screen; otherwise the user is logged
     * out, or the server message is shown, or a generic error is shown.
     */
    private fun handleBasicResponse(taskTag: String, resp: Response?) {
        try {
            if (resp != null) {
                if (resp.isSuccess) {
                    listener?.onClose()
                    return
                } else if (resp.isUnauthorized) {
                    logout()
                    return
                } else if (resp.hasErrorMessage()) {
                    if (isAttachedAndStarted) {
                        // The server message is shown only while the fragment is started, but the
                        // method returns either way.
                        DialogHelper.showAppMessageText(attachedContext!!, resp.errorMessage!!)
                    }
                    return
                }
            }
            showError(false, "")
        } finally {
            hideLoading()
        }
    }

    /**
     * Leaves the loading state unchanged. A 404 or 405 stores an empty Advertisement, and any
     * other failure leaves adInfo as it was.
     */
    private fun handleAdvertisementResponse(tag: String, resp: Response?, page: Int) {
        if (resp != null) {
            if (resp.isSuccess) {
                val ad = (resp as AdvertisementDataResponse).advertisementData
                if (ad != null) {
                    adInfo = ad
                    // Loads the image at full size without a disk cache. A half-size thumbnail is
                    // shown first, and the image is found through the view cache.
                    Glide.with(this)
                        .load(ad.getMobileImage())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(Target.SIZE_ORIGINAL)
                        .thumbnail(0.5f)
                        .fitCenter()
                        .into(findCachedView(viewsIds.img_advertisement) as AppCompatImageView)
                }
                return
            } else if (resp.isUnauthorized) {
                logout()
                return
            } else if (resp.statusCode == 404 || resp.statusCode == 405) {
                adInfo = Advertisement()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Everything below adds to the hierarchy built by the base class; a null purchase or null
        // qrCode throws here or at encoding.
        val v = super.onCreateView(inflater, container, savedInstanceState)

        val headerView = v?.findViewById<FrameLayout>(viewsIds.header_container)
        // The QR image view lives in this header layout, which is why the encoding step looks it
        // up inside header_container.
        headerView?.addView(
            LayoutInflater.from(attachedContext!!)
                .inflate(R.layout.layout_purchase_header, container, false)
        )

        // The trip block is filled only when tripInfo exists; each available fact adds one row to
        // trip_info_items.
        val t = purchase!!.tripInfo
        if (t != null) {
            v?.findViewById<ConstraintLayout>(viewsIds.trip_info_container)?.visibility = View.VISIBLE
            if (purchase!!.fromStop != null) {
                v?.findViewById<LinearLayout>(viewsIds.trip_info_items)?.addView(
                    ReservationResumeItemView(attachedContext!!).apply {
                        setLeftText(getString(R.string.from))
                        setRightText(purchase!!.fromStop?.name)
                    }
                )
            }
            if (purchase!!.toStop != null) {
                v?.findViewById<LinearLayout>(viewsIds.trip_info_items)?.addView(
                    ReservationResumeItemView(attachedContext!!).apply {
                        setLeftText(getString(R.string.to))
                        setRightText(purchase!!.toStop?.name)
                    }
                )
            }
            var paxText: String
            // Adults default to 1. Example: adults null, children 2, infants 0 gives an adults row
            // with 1 and a children row with 2; adults 3 with no others gives one passengers row
            // with 3; adults 0 adds no adult row.
            var num = t.numAdultPax ?: 1
            val numChildren = t.numChildrenPax ?: 0
            val numInfants = t.numInfantPax ?: 0
            if (num > 0) {
                if (numChildren <= 0 && numInfants <= 0) {
                    paxText = resources.getQuantityString(R.plurals.n_passengers, num, num)
                } else {
                    paxText = resources.getQuantityString(R.plurals.n_adults, num, num)
                }
                v?.findViewById<LinearLayout>(viewsIds.trip_info_items)?.addView(
                    ReservationResumeItemView(attachedContext!!).apply {
                        setLeftImage(R.drawable.ic_baseline_person_white_18)
                        setRightText(paxText)
                    }
                )
            }
            if (numChildren > 0) {
                v?.findViewById<LinearLayout>(viewsIds.trip_info_items)?.addView(
                    ReservationResumeItemView(attachedContext!!).apply {
                        setLeftImage(R.drawable.ic_baseline_person_white_18)
                        setRightText(
                            resources.getQuantityString(
                                R.plurals.n_children,
                                numChildren,
                                numChildren
                            )
                        )
                    }
                )
            }
            if (numInfants > 0) {
                v?.findViewById<LinearLayout>(viewsIds.trip_info_items)?.addView(
                    ReservationResumeItemView(attachedContext!!).apply {
                        setLeftImage(R.drawable.ic_baseline_person_white_18)
                        setRightText(
                            resources.getQuantityString(
                                R.plurals.n_infants,
                                numInfants,
                                numInfants
                            )
                        )
                    }
                )
            }
            val tripDate = t.tripDate
            if (!tripDate.isNullOrEmpty()) {
                // Turns the yyyy-MM-dd trip date into day, short month and year; the departure
                // time is appended after a space, or an empty string if it is missing.
                var fromDate =
                    DateFormatter.reformatDate(tripDate, "yyyy-MM-dd", "dd MMM yyyy")
                val time = t.departureTime ?: ""
                fromDate += " $time"
                v?.findViewById<LinearLayout>(viewsIds.trip_info_items)?.addView(
                    ReservationResumeItemView(attachedContext!!).apply {
                        setLeftImage(R.drawable.ic_baseline_calendar_month_white_18)
                        setRightText(fromDate)
                    }
                )
            }
        }

        val qrCodeWriter = QRCodeWriter()
        // The QR is requested at 140 dp converted to pixels; at a density of 3.0 that is 420 × 420
        // px.
        val qrCodeRenderSize =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                140f,
                resources.displayMetrics
            ).toInt()

        //generiamo il qr code
        try {
            val hintMap = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            // UTF-8 lets the encoder take non-ASCII codes, and a margin of 0 removes the quiet
            // border, so the modules fill the whole bitmap.
            hintMap[EncodeHintType.CHARACTER_SET] = "UTF-8"
            hintMap[EncodeHintType.MARGIN] = 0

            val bitMatrix = qrCodeWriter.encode(
                purchase!!.qrCode!!,
                BarcodeFormat.QR_CODE,
                qrCodeRenderSize,
                qrCodeRenderSize,
                hintMap
            )

            val matrixWidth = bitMatrix.width
            val matrixHeight = bitMatrix.height
            val pixels = IntArray(matrixWidth * matrixHeight)
            // Copies the bit matrix row by row into a flat array at index y*width+x: set bits
            // become black and clear bits white.
            for (y in 0 until matrixHeight) {
                val offset = y * matrixWidth
                for (x in 0 until matrixWidth) {
                    pixels[offset + x] = if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
                }
            }
            // The bitmap takes the matrix size, which can differ from the requested size, so it is
            // sized from bitMatrix and not from qrCodeRenderSize.
            val qrCode = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888)
            qrCode.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight)

            val qrCodeContainer = v?.findViewById<FrameLayout>(viewsIds.header_container)
            val qrCodeView = qrCodeContainer?.findViewById<AppCompatImageView>(viewsIds.img_qr_code)
            qrCodeView?.setImageBitmap(qrCode)
        } catch (e: WriterException) {
            // Only encoding failures are caught; the image view is then left empty and the rest of
            // the screen is still built.
            Logger.logError(e)
        }

        val holderName = purchase!!.holderName
        val holderSurname = purchase!!.holderSurname
        // The holder row appears only when both name and surname are non-empty.
        if (!holderName.isNullOrEmpty() && !holderSurname.isNullOrEmpty()) {
            val itemView = TicketDetailItemView(attachedContext!!).apply {
                setTitle(getString(R.string.ticket_holder))
                setValue("$holderName $holderSurname")
            }
            v?.findViewById<LinearLayoutWithSeparator>(viewsIds.ticket_details)?.addView(itemView)
        }

        purchase!!.purchaseDate?.let { date ->
            val itemView = TicketDetailItemView(attachedContext!!).apply {
                setTitle(getString(R.string.purchase_date))
                // A date that can't be formatted shows as an empty value, not as a missing row.
                setValue(DateFormatter.formatDate(date, "dd/MM/yyyy HH:mm") ?: "")
            }
            v?.findViewById<LinearLayoutWithSeparator>(viewsIds.ticket_details)?.addView(itemView)
        }

        val fromStop = purchase!!.fromStop
        val toStop = purchase!!.toStop
        // The line row needs both stops; with only one of them the row is skipped.
        if (fromStop != null && toStop != null) {
            val itemView = TicketDetailItemView(attachedContext!!).apply {
                setTitle(getString(R.string.valid_for_line))
                setValue(getString(R.string.from_x_to_y, fromStop.name, toStop.name))
            }
            v?.findViewById<LinearLayoutWithSeparator>(viewsIds.ticket_details)?.addView(itemView)
        }

        // These rows appear only for detailed purchases or those with trip info. The info item
        // takes the place of the expiration row, and the label and value of the info item must be
        // non-null.
        if (purchase!!.isDetailed || purchase!!.tripInfo != null) {

            val infoItem = purchase!!.info
            if (infoItem != null) {
                val itemView = TicketDetailItemView(attachedContext!!).apply {
                    setTitle(infoItem.label!!)
                    setValue(infoItem.value!!)
                }
                v?.findViewById<LinearLayoutWithSeparator>(viewsIds.ticket_details)?.addView(itemView)
            } else {
                // The expiration row needs a non-null expiration, but it shows expirationText,
                // which falls back to an empty string.
                purchase!!.expiration?.let {
                    val itemView = TicketDetailItemView(attachedContext!!).apply {
                        setTitle(getString(R.string.expiration_))
                        setValue(purchase!!.expirationText ?: "")
                    }
                    v?.findViewById<LinearLayoutWithSeparator>(viewsIds.ticket_details)?.addView(itemView)
                }
            }

            val validations = purchase!!.validations
            if (validations != null && !validations.isEmpty()) {
                // Only the last entry of the validations list is shown as the last validation.
                val lastValidation = validations[validations.size - 1]
                val itemView = TicketDetailItemView(attachedContext!!).apply {
                    setTitle(getString(R.string.last_validation))
                    setValue(
                        DateFormatter.formatDate(lastValidation.date, "dd/MM/yyyy HH:mm") ?: ""
                    )
                }
                v?.findViewById<LinearLayoutWithSeparator>(viewsIds.ticket_details)?.addView(itemView)
            }
        }

        val actionsContainerView: View
        // The first matching state picks the panel: unpaid gets retry, then deletable gets delete,
        // then change-bus-allowed gets change bus and checkout; every other purchase gets the
        // validate panel.
        if (purchase?.isPaid != true) {
            // Inflated with no parent and attached later to actions_container, so click listeners
            // are set on the detached view.
            actionsContainerView = LayoutInflater.from(attachedContext!!)
                .inflate(R.layout.layout_ticket_retry_purchase, null)
            actionsContainerView.findViewById<AppCompatButton>(viewsIds.btn_retry_purchase)?.setOnClickListener(this)
        } else if (purchase?.isDeletable == true) {
            actionsContainerView = LayoutInflater.from(attachedContext!!)
                .inflate(R.layout.layout_ticket_delete, null)
            actionsContainerView.findViewById<AppCompatButton>(viewsIds.btn_delete)?.setOnClickListener(this)
        } else if (purchase?.isChangeBusAllowed == true) {
            actionsContainerView = LayoutInflater.from(attachedContext!!)
                .inflate(R.layout.layout_ticket_change_bus_checkout, null)
            actionsContainerView.findViewById<AppCompatButton>(viewsIds.btn_change_bus)
                ?.setOnClickListener(this)
            actionsContainerView.findViewById<AppCompatButton>(viewsIds.btn_checkout)
                ?.setOnClickListener(this)

            actionsContainerView.findViewById<AppCompatButton>(viewsIds.btn_change_bus)?.visibility =
                View.VISIBLE
            // Checkout is hidden for validatable purchases.
            actionsContainerView.findViewById<AppCompatButton>(viewsIds.btn_checkout)?.visibility =
                if (purchase?.isValidatable == true) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            // Only the label changes: the button keeps the btn_change_bus id, so onClick still
            // starts mode 500.
            if (purchase?.isValidatable == true) {
                actionsContainerView.findViewById<AppCompatButton>(viewsIds.btn_change_bus)
                    ?.setText(R.string.validate)
            } else {
                actionsContainerView.findViewById<AppCompatButton>(viewsIds.btn_change_bus)
                    ?.setText(R.string.change_bus)
            }
        } else {
            actionsContainerView = LayoutInflater.from(attachedContext!!)
                .inflate(R.layout.layout_ticket_validate, null)

            actionsContainerView.findViewById<AppCompatButton>(viewsIds.btn_validate)
                ?.setOnClickListener(this)

            actionsContainerView.findViewById<AppCompatButton>(viewsIds.btn_validate)?.visibility =
                View.VISIBLE

            // An unusable purchase gets a disabled button whose text shows the usableFrom day and
            // month.
            if (!purchase!!.isUsable()) {
                actionsContainerView.findViewById<AppCompatButton>(viewsIds.btn_validate)?.isEnabled = false
                val date = DateFormatter.formatDate(purchase!!.usableFrom, "dd/MM")
                actionsContainerView.findViewById<AppCompatButton>(viewsIds.btn_validate)?.text =
                    getString(R.string.purchase_usable_from_x, date)
            }
        }

        val actionsContainer =
            v?.findViewById<FrameLayout>(viewsIds.actions_container)
        actionsContainer?.addView(actionsContainerView)

        return v
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.mm_action_transfer_ticket) {
            (activity as? TicketInfoFragment.TicketActionListener)?.onTransferRequested(purchase!!)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Runs at each menu preparation and adds the transfer item only for transferable
        // purchases.
        if (purchase!!.isTransferable == true) {
            val item = menu.add(1, R.id.mm_action_transfer_ticket, 0, R.string.transfer_ticket)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            item.setIcon(R.drawable.ic_baseline_redeem_white_24)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // 789 is the code used for the camera request in startValidation. A grant re-enters
            // startValidation with the stored mode; a denial or an empty result does nothing.
            789 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (validationMode != -1) {
                        startValidation(validationMode)
                    }
                }
            }
        }
    }

    // TASK TICKET INQUIRY
    private fun inquirePurchase(purchaseId: String) {
        // Any earlier inquiry is cancelled first; with no appContext nothing is launched, so the
        // future stays cancelled.
        cancelInquiryTask()
        val ctx = appContext
        if (ctx != null) {
            inquiryTask = launchTaskDefault(AdvertisementRequest(ctx, purchaseId), false)
        }
    }

    /**
     * Order of checks: camera permission, then the first alert for mode 100, then the
     * don't-keep-activities setting, and only then the scanner. Each check that stops the flow
     * returns early.
     */
    private fun startValidation(validationMode: Int) {
        this.validationMode = validationMode

        //controlliamo i permessi
        if (ContextCompat.checkSelfPermission(
                attachedContext!!,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Both branches ask with code 789, so onRequestPermissionsResult can resume with the
            // stored mode; the rationale branch asks only after the dialog is confirmed.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                DialogHelper.showAppMessageWithListener(
                    attachedContext!!,
                    R.string.camera_permission_rationale,
                    false
                ) { _, _ ->
                    //richiediamo (ri) i permessi
                    requestPermissions(
                        arrayOf<String?>(Manifest.permission.CAMERA),
                        789
                    )
                }

                return
            } else {
                //richiediamo (ri) i permessi
                requestPermissions(
                    arrayOf<String?>(Manifest.permission.CAMERA),
                    789
                )

                return
            }
        }

        //verifichiamo la validazione abbia un avviso da mostrare
        if (validationMode == 100) {
            // Only the first alert is shown. Confirming it runs the same setting check and scanner
            // launch as the code below, and declining stops the flow.
            val alerts = purchase!!.alerts
            if (alerts != null && !alerts.isEmpty()) {
                val alert = alerts[0]
                if (isAttachedAndStarted) {
                    DialogHelper.showYesNoDialog(
                        attachedContext!!, getString(R.string.app_name), alert.message!!,
                        false,
                        { _, _ ->
                            // "don't keep activities" is enabled: point the user to the developer options
                            if (DeviceUtils.isAlwaysFinishActivitiesEnabled(appContext!!)) {
                                context?.let {
                                    val builder = AlertDialog.Builder(it)
                                        .setTitle(R.string.warning)
                                        .setMessage(R.string.tk_dka_enabled_warning)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.go_to_developer_options) { _, _ ->
                                            startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
                                        }
                                        .setNegativeButton(R.string.ok, null)
                                    // The builder is shown only while the fragment is added, so no
                                    // dialog is opened for a detached fragment.
                                    if (isAdded) {
                                        builder.show()
                                    }
                                }
                            } else {
                                // Request code 123 is the one onActivityResult accepts.
                                ScanQrZbarZXingActivity.startFromFragment(
                                    appContext!!,
                                    this,
                                    123
                                )
                            }
                        },
                        null
                    )
                }

                return
            }
        }

        // "don't keep activities" is enabled: point the user to the developer options
        if (DeviceUtils.isAlwaysFinishActivitiesEnabled(appContext!!)) {
            context?.let {
                val builder = AlertDialog.Builder(it)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.tk_dka_enabled_warning)
                    .setCancelable(false)
                    .setPositiveButton(R.string.go_to_developer_options) { _, _ ->
                        startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
                    }
                    .setNegativeButton(R.string.ok, null)
                if (isAdded) {
                    builder.show()
                }
            }
            // With the setting on, the scanner is not opened; the user must change the setting and
            // start again.
            return
        }

        //apriamo l'activity di scan
        ScanQrZbarZXingActivity.startFromFragment(
            appContext!!,
            this,
            123
        )
    }

    private fun retryPurchase() {
        // Cancels the previous retry, then launches a TicketInquiryRequest for the ticket id,
        // which must be non-null.
        cancelRetryTask()
        val ctx = appContext!!
        retryTask = launchTaskDefault(TicketInquiryRequest(ctx, purchase!!.ticketId!!), false)
    }

    // TASK DELETE TICKETS

    private fun deleteTickets() {
        // The single purchase code is spread into the request's vararg parameter; a null code
        // throws before anything is launched.
        cancelDeleteTask()
        val ctx = appContext!!
        deleteTask = launchTaskDefault(
            PurchaseCodesRequest(
                ctx,
                *arrayOf<String>(purchase!!.purchaseCode!!)
            ),
            false
        )
    }

    private fun validateScannedCode(code: String) {
        // Mode 100 and mode 500 use create10, with the extra true flag for 500; every other value,
        // 900 included, uses create510.
        cancelValidationTask()

        // The run block builds the request before launchTaskDefault is called, so a missing
        // appContext or purchaseCode throws before anything is launched.
        validationTask = launchTaskDefault(run {
            val ctx = appContext!!
            val purchaseCode = purchase!!.purchaseCode!!
            val request: ValidateTicketTask
            request = when (validationMode) {
                100 -> ValidateTicketTask.create10(
                    ctx,
                    purchaseCode,
                    code
                )
                500 -> ValidateTicketTask.create10(
                    ctx,
                    purchaseCode,
                    code,
                    true
                )
                else -> ValidateTicketTask.create510(ctx, purchaseCode, code)
            }
            request
        }, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled scans and other request codes are ignored, and loading is shown only for a
        // real result.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            //mostriamo un loading
            showLoadingDefault()

            //richiediamo la validazione del biglietto al server
            val code = data?.getStringExtra("extra_qr")

            // A missing "extra_qr" value is sent as an empty string rather than skipped.
            validateScannedCode(code ?: "")
        }
    }

    override fun getScreenName(): String = "biglietto acquistato"

    // region: Sound
    private fun playSound(@RawRes soundResId: Int, doOnCompletion: () -> Unit) {
        // Returns without playing and without calling doOnCompletion when no AudioManager is
        // available.
        val audioMgr = appContext!!.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        if (audioMgr == null) {
            return
        }
        // The old speakerphone and alarm volume values are read before any change, so the delayed
        // callback can restore them.
        val prevSpeakerphoneOn = audioMgr.isSpeakerphoneOn
        if (!prevSpeakerphoneOn) {
            audioMgr.isSpeakerphoneOn = true
        }
        val prevVolume = audioMgr.getStreamVolume(AudioManager.STREAM_ALARM)
        // Without a wired headset the alarm stream goes to its maximum; with one it takes the
        // current music volume.
        if (!audioMgr.isWiredHeadsetOn) {
            //dobbiamo per forza usare il volume al massimo
            audioMgr.setStreamVolume(
                AudioManager.STREAM_ALARM,
                audioMgr.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                0
            )
        } else {
            //volume coerente con la musica in riproduzione
            audioMgr.setStreamVolume(
                AudioManager.STREAM_ALARM, audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC),
                0
            )
        }
        val afd = resources.openRawResourceFd(soundResId) ?: return
        player = MediaPlayer()
        // The restore runs one second after playback ends, and doOnCompletion is called only after
        // the restore.
        player!!.setOnCompletionListener { _ ->
            //attendiamo un secondo prima di ripristinare lo stato audio
            Handler().postDelayed({
                //ripristino stato precedente volume audio speaker
                if (!prevSpeakerphoneOn) {
                    // Speakerphone is switched back only when this method turned it on.
                    audioMgr.isSpeakerphoneOn = prevSpeakerphoneOn
                }
                //ripristino stato precedente volume speaker
                audioMgr.setStreamVolume(AudioManager.STREAM_ALARM, prevVolume, 0)

                doOnCompletion()
            }, 1000)
        }
        // The descriptor is closed right after setDataSource, which the MediaPlayer API allows
        // once the call returns.
        player!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        afd.close()
        // Before Lollipop the alarm stream type is set directly; later versions use alarm-usage
        // AudioAttributes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            player!!.setAudioStreamType(AudioManager.STREAM_ALARM)
        } else {
            player!!.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build()
            )
        }
        // prepare is synchronous and blocks until the short raw clip is ready, so start can follow
        // at once.
        player!!.prepare()
        player!!.start()
    }

    override fun onStop() {
        // Releases any player still held when the fragment stops and clears the reference.
        player?.release()
        player = null
        super.onStop()
    }

    // endregion
    override fun onResume() {
        super.onResume()
        // Sets the accessible title each time the fragment resumes.
        DialogHelper.setAccessibleTitleRes(activity, R.string.purchase_resume)
    }

    /**
     * Each helper passes its stored Future, which may be null, to the inherited cancelTask.
     */
    private fun cancelPrepareTask() {
        cancelTask(prepareTask)
    }

    private fun cancelInquiryTask() {
        cancelTask(inquiryTask)
    }

    private fun cancelDeleteTask() {
        cancelTask(deleteTask)
    }

    private fun cancelRetryTask() {
        cancelTask(retryTask)
    }

    private fun cancelValidationTask() {
        cancelTask(validationTask)
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        // A cached view is returned directly. A miss asks the current root view; a null result is
        // not cached, so the next call searches again.
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the base teardown, so cached views never refer to a destroyed layout.
        clearViewCache()
    }

    override fun loadAd() {
        // Does nothing without a purchase code; the launched task is not stored, so no helper can
        // cancel it.
        val purchaseCode = purchase?.purchaseCode ?: return
        launchTaskDefault(AdvertisementRequest(appContext!!, purchaseCode), false)
    }

    private fun prepareTransaction() {
        // Records the start time before launching, so handlePurchaseResponse can measure the time
        // until the reply and pace the next call.
        cancelPrepareTask()
        prepareStartTime = System.currentTimeMillis()
        val purchaseCode = purchase!!.purchaseCode!!
        val ctx: Context = appContext!!
        // The response arrives under the tag handled by handlePurchaseResponse.
        prepareTask = launchTaskDefault(PurchaseRequest(purchaseCode, ctx), true)
    }

    fun inquireCurrentPurchase() {
        // Only starts the inquiry when a purchase code is present; otherwise the call has no
        // effect.
        val purchaseCode = purchase?.purchaseCode
        if (purchaseCode != null) {
            inquirePurchase(purchaseCode)
        }
    }
}
