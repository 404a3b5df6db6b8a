/*
 * Runs a purchase action on a ticket chosen by an action code: the factories build tasks with code
 * 10, 101 or 510, and execute sends the matching PurchaseActionRequest with the purchase code, QR
 * code and force flag.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response

class ValidateTicketTask private constructor(
    ctx: Context,
    private val purchaseCode: String,
    private val action: Int,
    private val qrCode: String,
    private val force: Boolean
) : Task(ctx) {

    override fun getTaskTag(): String = TAG

    // 10 validates, 101 transfers, any other action checks out
    override fun execute(): Response? {
        // A task from create510 reaches the else branch, so it performs a checkout.
        return when (action) {
            // getContext must be non-null when execute runs; a null context throws here.
            10 -> PurchaseActionRequest.validate(getContext()!!, purchaseCode, qrCode, force).execute()
            101 -> PurchaseActionRequest.transfer(getContext()!!, purchaseCode, qrCode, force).execute()
            else -> PurchaseActionRequest.checkout(getContext()!!, purchaseCode, qrCode, force).execute()
        }
    }

    companion object {
        val TAG = "ValidateRunnable"

        /**
         * Like the other factories, force defaults to false.
         */
        fun create510(
            ctx: Context,
            purchaseCode: String,
            qrCode: String,
            force: Boolean = false
        ): ValidateTicketTask = ValidateTicketTask(
            ctx, purchaseCode, 510, qrCode, force
        )

        fun create101(
            ctx: Context,
            purchaseCode: String,
            qrCode: String,
            force: Boolean = false
        ): ValidateTicketTask = ValidateTicketTask(
            ctx, purchaseCode, 101, qrCode, force
        )

        fun create10(
            ctx: Context,
            purchaseCode: String,
            qrCode: String,
            force: Boolean = false
        ): ValidateTicketTask = ValidateTicketTask(
            ctx, purchaseCode, 10, qrCode, force
        )
    }
}
