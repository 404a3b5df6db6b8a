/*
 * Sends one of three actions (checkout, transfer, validate) on a single purchase to
 * ApiConfig2.purchasePath(purchaseCode). The constructor is private, so callers go through the
 * companion factories, and each factory fixes the action string. The init block puts the action,
 * the QR code string and the force flag, and the reply is parsed as a plain Response.
 */
package unnamed

import android.content.Context

import it.fenvivo.generic.rest.response.base.Response

class PurchaseActionRequest private constructor(
    ctx: Context,
    purchaseCode: String,
    action: String,
    qrCode: String,
    force: Boolean
) : ApiRequest2(ApiConfig2.purchasePath(purchaseCode), REQUEST_ID, ctx) {
    companion object {
        const val REQUEST_ID: Int = 20

        fun checkout(ctx: Context, purchaseCode: String, qrCode: String, force: Boolean) =
            PurchaseActionRequest(ctx, purchaseCode, "checkout", qrCode, force)

        fun transfer(ctx: Context, purchaseCode: String, qrCode: String, force: Boolean) =
            PurchaseActionRequest(ctx, purchaseCode, "transfer", qrCode, force)

        fun validate(ctx: Context, purchaseCode: String, qrCode: String, force: Boolean) =
            PurchaseActionRequest(ctx, purchaseCode, "validate", qrCode, force)
    }

    init {
        putString("action", action)
        putString("qrcode_string", qrCode)
        putBoolean("force", force)
    }

    override fun convertResponse(callResponse: okhttp3.Response): Response =
        parseBody(callResponse, getTaskTag(), Response::class.java)

    override fun getTaskTag(): String =
        "R20Uo"

    /**
     * Uses a JSON content type, unlike the form-encoded purchase and email requests.
     */
    override fun getContentType(): String =
        "application/json; charset=utf-8"
}
