/*
 * Builds every endpoint URL the app calls on one host. Most values are apiUrl results under the
 * api/v2 prefix, computed once as companion constants. Paths that need an id come from templates
 * whose %s each small function fills with String.format. The tax code, buyer profile and transport
 * bonus URLs sit under the host root instead. Callers read a value or pass an id, and nothing
 * needs to be set up first.
 */
package unnamed

class ApiConfig2 {
    companion object {
        /**
         * The agency id is read only once, when the companion object first initializes, so later
         * changes to it never reach taxCodesUrl.
         */
        private val taxCodesPath = "tax_codes/request_types/?vendor=${AppSession.getInstance().agencyId}"
        /**
         * Has no host; buyerProfilesUrl adds it after filling %s with the merchant id.
         */
        private val buyerProfilesActivationTemplate = "buyer_profiles/request/activation/?request_type=profile&vendor=%s"

        val purchasesPath = apiUrl("purchases/")
        val productsPath = apiUrl("products/")
        val stopsSearchPath = apiUrl("stops/search/")
        private val fareProductsSearchPath = apiUrl("products/search/")
        private val conditionsPath = apiUrl("condizioni_generali_di_viaggio")
        val productsSearchByLocationPath = apiUrl("products/search_by_location/")
        val agenciesPath = apiUrl("agencies/")
        val redeemPurchasePath = apiUrl("purchases/redeem/")
        val taxCodesUrl = "https://tickets.example/$taxCodesPath"
        val greenapesConnectPath = apiUrl("greenapes/connect/")
        val greenapesDisconnectPath = apiUrl("greenapes/disconnect/")
        val greenapesProfilePath = apiUrl("greenapes/profile/")
        private val greenapesValidationPath = apiUrl("greenapes/ticket_validation/")
        val tripsSearchPath = apiUrl("trips/search/")

        // Templates filled in with an id by the functions below
        private val purchasePathTemplate = apiUrl("purchases/%s/")
        private val invoicePathTemplate = apiUrl("invoices/%s/")
        private val invoiceSendPathTemplate = apiUrl("invoices/%s/send/")
        private val purchaseTransferPathTemplate = apiUrl("purchases/%s/transfer/")
        private val invoicePreparePathTemplate = apiUrl("invoices/%s/prepare/")
        private val invoiceInquiryPathTemplate = apiUrl("invoices/%s/inquiry/")

        fun invoiceInquiryPath(ticketId: String): String = invoiceInquiryPathTemplate.format(ticketId)

        fun invoicePath(invoiceId: String): String {
            return invoicePathTemplate.format(invoiceId)
        }

        fun invoicePreparePath(ticketId: String): String = invoicePreparePathTemplate.format(ticketId)
        fun productsAdvertisementPath(productId: String): String = apiUrl("products/%s/advertisement/").format(productId)
        fun purchasePath(purchaseCode: String): String = purchasePathTemplate.format(purchaseCode)
        fun purchaseAdvertisementPath(purchaseId: String): String = apiUrl("purchases/%s/advertisement/").format(purchaseId)

        fun buyerProfilesUrl(merchantId: String): String {
            return "https://tickets.example/${buyerProfilesActivationTemplate.format(merchantId)}"
        }

        fun invoiceSendPath(invoiceId: String): String = invoiceSendPathTemplate.format(invoiceId)
        fun purchaseTransferPath(ticketId: String): String = purchaseTransferPathTemplate.format(ticketId)

        fun transportBonusUrl(bonusCode: String): String {
            return "https://tickets.example/${"web_purchases/transport_bonus/code/?bonus_code=%s".format(bonusCode)}"
        }

        private fun apiUrl(suffix: String): String = "https://tickets.example/api/v2/$suffix"
    }
}
