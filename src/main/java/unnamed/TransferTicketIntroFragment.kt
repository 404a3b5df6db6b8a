/*
 * Screen where the user enters a receiver's email to transfer a purchased ticket; the trimmed
 * address and the purchase go to the host through TransferTicketIntroListener. The purchase
 * travels as JSON in the arguments and is parsed in onCreate. While the fragment is resumed, a
 * text watcher enables the confirm button only for a valid email, and the address is submitted by
 * that button or by the keyboard's done action.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R

class TransferTicketIntroFragment : BaseLocationFragment(), View.OnClickListener {

    private var listener: TransferTicketIntroListener? = null
    private lateinit var purchase: Purchase

    private val emailWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateButtonState(s)
        }
        override fun afterTextChanged(s: Editable?) {}
    }

    companion object {
        /**
         * Stores the purchase as JSON under the key onCreate checks; without it onCreate throws.
         */
        fun newInstance(purchase: Purchase): Fragment {
            return TransferTicketIntroFragment().setArgumentsOnce(Bundle().apply {
                putString("param.purchase", JsonUtils.toJson(purchase))
            })
        }
    }

    /**
     * Consumes only the done action, and submits only when the text passes EmailValidator, so done
     * on an invalid address does nothing.
     */
    private fun handleEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            val text = requireView().findViewById<AppCompatEditText>(ViewIds.receiver_email_input).text
            if (text != null && EmailValidator.isValidEmail(text)) {
                listener?.onEmailSubmitted(text.toString().trim(), purchase)
            }
            true
        } else {
            false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener, otherwise attaching throws; it stays set until
        // onDetach clears it.
        listener = if (context is TransferTicketIntroListener) {
            context
        } else {
            throw RuntimeException("$context must implement OnTransferTicketIntroFragmentInteractionListener")
        }
    }

    /**
     * The text is not checked here; the button is enabled only while updateButtonState finds the
     * text valid.
     */
    override fun onClick(v: View?) {
        if (v?.id == ViewIds.confirm_button) {
            listener?.onEmailSubmitted(
                requireView().findViewById<AppCompatEditText>(ViewIds.receiver_email_input).text.toString().trim(),
                purchase
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        if (!hasAllArguments("param.purchase")) throw RuntimeException("Missing parameter!!")
        // purchase is lateinit and set only here, so the handlers that read it need onCreate to
        // have run first.
        purchase = JsonUtils.fromJson(arguments!!.getString("param.purchase")!!, Purchase::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_transfer_ticket_intro, container, false)
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onPause() {
        // The watcher is added in onResume and removed here, so typing updates the button only
        // while resumed.
        requireView().findViewById<AppCompatEditText>(ViewIds.receiver_email_input).removeTextChangedListener(emailWatcher)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<AppCompatEditText>(ViewIds.receiver_email_input).addTextChangedListener(emailWatcher)
        // Called with no text so the button matches what the field already holds on return.
        updateButtonState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<AppCompatTextView>(ViewIds.provide_email_message).text =
            getString(R.string.provide_receiver_email, getString(R.string.app_name_store))

        view.findViewById<AppCompatButton>(ViewIds.confirm_button).setOnClickListener(this)

        view.findViewById<AppCompatEditText>(ViewIds.receiver_email_input).setOnEditorActionListener { v, actionId, event ->
            handleEditorAction(v, actionId, event)
        }
    }

    /**
     * These hooks do nothing here, and shouldAllowBack always returns false.
     */
    fun onTaskCompleted(taskTag: String, page: Int) {}

    fun onLoadFinished() {}

    fun shouldAllowBack(): Boolean? = false

    // Falls back to the current input text when no text is passed in
    private fun updateButtonState(s: CharSequence? = null) {
        requireView().findViewById<AppCompatButton>(ViewIds.confirm_button).isEnabled =
            EmailValidator.isValidEmail(
                s ?: requireView().findViewById<AppCompatEditText>(ViewIds.receiver_email_input).text ?: ""
            )
    }

    override fun getSnackbarParent(): CoordinatorLayout =
        requireView().findViewById(ViewIds.coordinator)

    override fun getScreenName(): String = "transfer_ticket_intro"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface TransferTicketIntroListener {
        fun onEmailSubmitted(email: String, purchase: Purchase)
    }
}
