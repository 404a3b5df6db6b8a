/*
 * Returns a payment token's DELETE link URL if it has one, otherwise a fixed template filled with
 * paymentMethod.
 */
package unnamed

object PaymentTokenUrl {
    @JvmStatic
    fun resolve(paymentToken: PaymentCard): String {
        return paymentToken.links?.get("DELETE")?.url ?:
        "https://payments.transit.example/api/v1/core/payment_tokens/%s/".format(paymentToken.paymentMethod!!)
    }
}
