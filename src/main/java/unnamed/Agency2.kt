package unnamed

/**
 * The agency that a product or a line names is the tickets' Vendor.
 */
typealias Agency2 = Vendor
