/*
 * Drives buying a ticket, my tickets, transferring a ticket, its invoice, validating it by QR scan
 * and the list of ticket shops through the app's activities under Robolectric, with BackendRule
 * answering the requests. Each test starts from a fresh app with onboarding seen and location
 * permissions granted. buyATicket goes from the tickets section through the ticket screen's Buy to
 * PaymentResumeDialogFragment, whose arguments hold the created purchase as JSON. openPaidTicket
 * marks that purchase paid in the back end, reopens it from my tickets and reads its QR code. QR
 * images are made and read with ZXing, and the WithoutNativeZBar shadow lets the scanner view's
 * class load on the JVM.
 */
package it.fenvivo.generic

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.util.SparseIntArray
import android.view.Surface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import biz.zetesis.busfinderdroid.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import it.fenvivo.generic.scanner.MyZBarZXingScannerView
import it.fenvivo.generic.activities.EmailVerificationActivity
import it.fenvivo.generic.activities.MainActivity
import it.fenvivo.generic.activities.TicketActivity
import it.fenvivo.generic.rest.response.smarticket.CreatePurchaseResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewGroup
import org.robolectric.util.ReflectionHelpers
import unnamed.BaseScannerView
import unnamed.AppSession
import unnamed.PayGtwWebviewFragment

/** Buying a ticket, my tickets, validating one and the ticket shops, through the app's screens against the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class TicketsTest {

    @get:Rule
    val backend = BackendRule()

    @Before
    fun start() {
        val app = Screens.freshApp()
        AppSession.getInstance().setOnboardingSeen(true)
        // Granted for every test; ticketShopsNearestFirst sorts shops by distance from the
        // position it sets with standAt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id)!!.setText(text)

    /** Registers and logs in. */
    private fun logIn() {
        // The token check makes a failed sign-in stop the test here rather than at a later screen.
        Screens.signIn("dora@example.com", "secret-pass-4")
        assertTrue(AppSession.getInstance().hasToken)
    }

    /** Chooses the 75 minutes ticket in the tickets section and taps Buy; gives the ticket screen. */
    private fun tapBuy(): FragmentActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.showSection(R.id.section_tickets))
        // Waits for the product list to load before clicking the product by its visible name.
        Screens.waitForScreen(main) { it.contains("Biglietto 75 minuti") }
        Screens.click(main, "Biglietto 75 minuti")
        // The click starts the ticket screen; the cast gives access to its fragment manager.
        val ticket = Screens.open(Screens.nextStarted(main)) as FragmentActivity
        // Waits for the Buy button and checks that the product name is on the same screen.
        assertTrue(Screens.waitForScreen(ticket) { it.contains("button: Buy") }.contains("Biglietto 75 minuti"))
        Screens.click(ticket, "Buy")
        return ticket
    }

    /** Taps Buy and waits for the created purchase's summary. */
    private fun buyATicket(): FragmentActivity {
        val ticket = tapBuy()
        // The summary is a fragment tagged PaymentResumeDialogFragment; the wait ends once it is
        // there.
        waitFor(ticket) { ticket.supportFragmentManager.findFragmentByTag("PaymentResumeDialogFragment") != null }
        return ticket
    }

    /**
     * Adapts a plain condition to waitForScreen, ignoring the screen text passed to it.
     */
    private fun waitFor(activity: Activity, check: () -> Boolean) = Screens.waitForScreen(activity) { check() }

    private fun createdPurchase(ticket: FragmentActivity): CreatePurchaseResponse {
        val resume = ticket.supportFragmentManager.findFragmentByTag("PaymentResumeDialogFragment")!!
        // The created purchase is carried as JSON in the summary's key_create_purchase_response
        // argument and parsed back here.
        return unnamed.JsonUtils.fromJson(resume.requireArguments().getString("key_create_purchase_response"), CreatePurchaseResponse::class.java)
    }

    @Test
    fun buyingCreatesThePurchaseAndStartsItsPayment() {
        logIn()
        val ticket = buyATicket()
        // created, not completed: the summary asks to pay
        assertFalse(createdPurchase(ticket).purchaseCompleted == true)
        val resume = ticket.supportFragmentManager.findFragmentByTag("PaymentResumeDialogFragment") as DialogFragment
        // btn_buy is in the dialog's own view tree, not the activity's, so it is looked up through
        // the dialog.
        resume.dialog!!.findViewById<android.view.View>(R.id.btn_buy)!!.performClick()
        // The wait ends once layout_connection_error exists on the ticket screen.
        waitFor(ticket) { ticket.findViewById<android.view.View>(R.id.layout_connection_error) != null }
        assertTrue(ticket.supportFragmentManager.fragments.any { it is PayGtwWebviewFragment })
        // the payment page shows no connection error over it
        assertFalse(Screens.describe(ticket).contains("Connection error, please try again."))
        // and shows it once the page fails
        Screens.failPage(ticket)
    }

    @Test
    fun buyingWithAnUnconfirmedEmailAsksToConfirmIt() {
        logIn()
        // The back end must accept the change, so the Buy tap below meets an unconfirmed email.
        assertTrue(backend.backend.markEmailUnverified("dora@example.com"))
        val next = Screens.nextStarted(tapBuy())
        assertEquals(EmailVerificationActivity::class.java.name, next?.component?.className)
    }

    @Test
    fun aVendorsProductsComePageAfterPage() {
        // with more than one vendor the tickets section lists them; the urban one sells 11 products, 10 to a page
        val configs = com.google.gson.JsonParser.parseString(unnamed.RawResourceReader.readRawResource(RuntimeEnvironment.getApplication(), R.raw.teseo_configs)).asJsonObject
        // single_vendor set to false makes the tickets section list vendors instead of one
        // vendor's products.
        AppSession.getInstance().saveConfigs(configs.apply { addProperty("single_vendor", false) }.toString())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.showSection(R.id.section_tickets))
        Screens.waitForScreen(main) { it.contains("Trasporti Urbani") }
        Screens.click(main, "Trasporti Urbani")
        val list = { main.supportFragmentManager.fragments.filterIsInstance<unnamed.VendorTicketsFragment>().firstOrNull()?.view
            ?.findViewById<it.fenvivo.generic.views.SmartRecyclerView>(R.id.recycler_view)?.recyclerView }
        // the list's rows are its products and a last row under them
        Screens.waitFor({ list()?.adapter?.itemCount }) { it == 11 }
        // Scrolling to the last row, position 10, brings the next page; its one remaining product
        // gives 12 rows, 11 products plus the last row.
        list()!!.scrollToPosition(10)
        assertEquals(12, Screens.waitFor({ list()!!.adapter!!.itemCount }) { it == 12 })
    }

    /** My tickets, once loaded: their list, or the message that there are none. */
    private fun myTickets(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.showSection(R.id.section_purchases))
        // Either a ticket row or a non-empty no-tickets text ends the wait, so the helper serves
        // both a filled list and an empty one.
        Screens.waitForScreen(main) { it.contains("Biglietto 75 minuti") || main.findViewById<TextView>(R.id.text_no_tickets)?.text?.isNotEmpty() == true }
        return main
    }

    /** Opens the purchase from my tickets; gives the ticket screen. */
    private fun openPurchase(): Activity {
        val main = myTickets()
        Screens.click(main, "Biglietto 75 minuti")
        return Screens.open(Screens.nextStarted(main))
    }

    @Test
    fun anUnpaidPurchaseInMyTicketsOffersToRetryItsPayment() {
        logIn()
        buyATicket()
        val ticket = openPurchase()
        val screen = Screens.waitForScreen(ticket) { it.contains("button: Retry") }
        assertTrue(screen, screen.contains("button: Retry"))
    }

    /** Opens the paid purchase from my tickets; gives the ticket screen. */
    private fun openPaidTicket(): Activity {
        logIn()
        // purchaseId must be set on the created purchase; it also names the ticket in the QR code.
        val id = createdPurchase(buyATicket()).purchaseId!!
        assertTrue(backend.backend.markPaid(id))
        val ticket = openPurchase()
        // The wait returns the screen text, which becomes the failure message if no bitmap
        // drawable has appeared.
        val shown = waitFor(ticket) { (ticket.findViewById<ImageView>(R.id.img_qr_code)?.drawable as? BitmapDrawable) != null }
        assertNotNull(shown, ticket.findViewById<ImageView>(R.id.img_qr_code)?.drawable)
        // the QR code holds the ticket's number
        val qr = (ticket.findViewById<ImageView>(R.id.img_qr_code)!!.drawable as BitmapDrawable).bitmap
        // For example, a purchase id of 42 must decode to "T42".
        assertEquals("T$id", decode(qr))
        return ticket
    }

    @Test
    fun aPaidPurchaseShowsInMyTicketsWithItsQrCode() {
        openPaidTicket()
    }

    @Test
    fun aPaidTicketIsTransferredToAnotherEmail() {
        // The receiver is registered first; openPaidTicket then signs in as dora, who is the
        // sender.
        Screens.signIn("ugo@example.com", "secret-pass-5")
        val ticket = openPaidTicket()
        shadowOf(ticket).clickMenuItem(R.id.mm_action_transfer_ticket)
        waitFor(ticket) { ticket.findViewById<EditText>(R.id.receiver_email_input) != null }
        type(ticket, R.id.receiver_email_input, "ugo@example.com")
        Screens.click(ticket, "Confirm")
        // Confirm shows the receiver's email in tv_email before the transfer is sent.
        waitFor(ticket) { ticket.findViewById<android.widget.TextView>(R.id.tv_email)?.text?.toString() == "ugo@example.com" }
        Screens.click(ticket, "Transfer ticket")
        val screen = Screens.waitForScreen(ticket) { it.contains("Ticket transferred") }
        assertTrue(screen, screen.contains("Ticket transferred"))
        // the ticket has left the sender's tickets for the receiver's
        val sender = myTickets()
        // With the ticket gone, the sender's list shows the no_tickets_click_here_to_buy text.
        assertEquals(sender.getString(R.string.no_tickets_click_here_to_buy), sender.findViewById<TextView>(R.id.text_no_tickets)!!.text.toString())
        // Signing in as the receiver, whose list must now hold the ticket.
        Screens.signIn("ugo@example.com", "secret-pass-5")
        assertTrue(Screens.describe(myTickets()).contains("Biglietto 75 minuti"))
    }

    @Test
    fun aPaidTicketsInvoiceIsShown() {
        val ticket = openPaidTicket() as FragmentActivity
        shadowOf(ticket).clickMenuItem(R.id.mm_info)
        waitFor(ticket) { ticket.findViewById<android.view.View>(R.id.btn_request_invoice)?.isShown == true }
        ticket.findViewById<android.view.View>(R.id.btn_request_invoice)!!.performClick()
        waitFor(ticket) { ticket.supportFragmentManager.findFragmentByTag("RequestInvoiceDialogFragment") != null }
        val dialog = (ticket.supportFragmentManager.findFragmentByTag("RequestInvoiceDialogFragment") as DialogFragment).dialog!!
        val message = dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
        // the invoice's code, issued now that the ticket is paid, and the amount paid
        assertTrue(message, message.startsWith("INV") && message.lines().contains("emessa") && "0.00" !in message.lines())
    }

    @Test
    @Config(shadows = [WithoutNativeZBar::class])
    fun aTicketIsValidatedByScanningTheBusCode() {
        // Gives every media file a 100 ms duration with no preparation delay, so the beep played
        // after validation can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The camera permission and feature are both set before the ticket screen starts the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val ticket = openPaidTicket()
        Screens.click(ticket, "Validate")
        val scan = Screens.nextStarted(ticket)
        // the bus's QR code in front of the camera
        BaseScannerView.feed(qrImage("BUS-42"))
        val scanner = Screens.open(scan)
        waitFor(scanner) { scanner.isFinishing }
        BaseScannerView.feed(null)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        val result = shadowOf(scanner).resultIntent
        assertEquals("BUS-42", result.getStringExtra("extra_qr"))
        // Robolectric does not deliver the scanner's result to the ticket screen on its own, so it
        // is handed over here.
        shadowOf(ticket).receiveResult(scan, Activity.RESULT_OK, result)
        try {
            waitFor(ticket) { ShadowToast.getTextOfLatestToast() != null }
        } catch (e: java.lang.reflect.InaccessibleObjectException) {
            // the beep after the validation closes its sound file through a JVM internal that this runner does not open
        }
        // Checked after the try, so the toast is still tested when the wait was cut short by that
        // exception.
        assertEquals(ticket.getString(R.string.validation_completed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun ticketShopsNearestFirst() {
        // between the station's kiosk (127 m) and Via Sparano's tobacconist (185 m)
        Screens.standAt(41.1192, 16.8698)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.mm_ticket_shops)
        val shops = Screens.open(Screens.nextStarted(main))
        val screen = Screens.waitForScreen(shops) { it.contains("Tabacchi Sparano") }
        // The kiosk's index must be at least 0 and below the tobacconist's, so it is present and
        // listed first.
        assertTrue(screen, screen.contains("title: Ticket shops") && screen.indexOf("Edicola Stazione") in 0 until screen.indexOf("Tabacchi Sparano"))
        // Bar del Porto must not be listed at all from this position.
        assertFalse(screen.contains("Bar del Porto"))
    }

    private fun qrImage(text: String): Bitmap {
        // The bitmap below takes the matrix's own width and height.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val image = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        // Set bits become black pixels and the rest white.
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) image.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        return image
    }

    private fun decode(image: Bitmap): String {
        // a quiet zone around the code, as a scanner sees it on a white screen
        val framed = Bitmap.createBitmap(image.width + 40, image.height + 40, Bitmap.Config.ARGB_8888)
        framed.eraseColor(Color.WHITE)
        for (y in 0 until image.height) for (x in 0 until image.width) framed.setPixel(x + 20, y + 20, image.getPixel(x, y))
        val pixels = IntArray(framed.width * framed.height)
        framed.getPixels(pixels, 0, framed.width, 0, 0, framed.width, framed.height)
        // RGBLuminanceSource reads the ARGB ints, and HybridBinarizer turns them into black and
        // white for the reader.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(framed.width, framed.height, pixels)))).text
    }
}

/**
 * A JVM has no ZBar native library to load: the scanner view's class sets itself up as it does,
 * without loading ZBar's iconv.
 */
@Implements(value = MyZBarZXingScannerView::class, isInAndroidSdk = false)
class WithoutNativeZBar : ShadowViewGroup() {
    /**
     * Robolectric calls __staticInitializer__ instead of the class's own static initializer, so
     * the static fields that class needs are set here by reflection.
     */
    companion object {
        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
            ReflectionHelpers.setStaticField(MyZBarZXingScannerView::class.java, "supportedFormats", arrayListOf(BarcodeFormat.QR_CODE))
            // Each display rotation is given an offset in degrees: 0 gets 90, 90 gets 0, 180 gets
            // 270 and 270 gets 180.
            ReflectionHelpers.setStaticField(MyZBarZXingScannerView::class.java, "rotationOffsets", SparseIntArray().apply {
                append(Surface.ROTATION_0, 90); append(Surface.ROTATION_90, 0); append(Surface.ROTATION_180, 270); append(Surface.ROTATION_270, 180)
            })
        }
    }
}
