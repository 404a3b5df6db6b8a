/*
 * newInstance serialises the invoice to JSON in the arguments. onCreateDialog parses it back and
 * shows its non-empty fields one per line under the app name, with a single OK button that only
 * closes the dialog.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import biz.zetesis.busfinderdroid.R

/** A purchase's invoice: its code, whether it has been issued and the amount paid. */
class RequestInvoiceDialogFragment : DialogFragment() {

    interface RequestInvoiceListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws when the fragment was created without newInstance's arguments, because both
        // requireArguments and the non-null assertion fail.
        val invoice = JsonUtils.fromJson(requireArguments().getString(KEY_INVOICE)!!, Invoice::class.java)
        // For example, code "F1", status "" and total "10" give "F1" and "10" on two lines; null
        // and empty fields are dropped.
        val message = listOfNotNull(invoice.codiceFattura, invoice.statoEmissione, invoice.totalePagato)
            .filter { it.isNotEmpty() }.joinToString("\n")
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    companion object {
        private const val KEY_INVOICE = "key_invoice"

        fun dialogTag() = "RequestInvoiceDialogFragment"

        fun newInstance(invoice: Invoice): DialogFragment =
            RequestInvoiceDialogFragment().apply { arguments = Bundle().apply { putString(KEY_INVOICE, JsonUtils.toJson(invoice)) } }
    }
}
