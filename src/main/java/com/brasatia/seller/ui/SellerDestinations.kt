/*
 * Holds the route string for each seller screen as a constant, so every place that builds or
 * matches a route uses the same spelling for a destination.
 */
package com.brasatia.seller.ui

object SellerDestinations {
    const val LOGIN_EMAIL = "login_email"
    const val REGISTER    = "register"
    const val LOGIN_OTP   = "login_otp"
    const val KYC         = "kyc"
    const val DASHBOARD   = "dashboard"
    const val FACTORIES   = "factories"
    const val PRODUCTS    = "products"
    /**
     * The braced segment marks where a product id goes in the route; PRODUCT_EDIT below is the
     * same route without that segment.
     */
    const val PRODUCT_EDIT_WITH_ID = "product_edit/{productId}"
    const val INVENTORY   = "inventory"
    const val ORDERS      = "orders"
    /**
     * Same pattern as the product route: the braced segment marks where the order id is placed.
     */
    const val ORDER_DETAIL_WITH_ID = "order_detail/{orderId}"
    const val QUALITY     = "quality"
    const val PRODUCT_EDIT = "product_edit"
    const val PROMOTIONS   = "promotions"
    const val NOTIFICATIONS = "notifications"
    const val LOGISTICS     = "logistics"
    const val ANALYTICS     = "analytics"
    const val SUPPORT       = "support"
    const val FILES         = "files"
    const val PROFILE       = "profile"
    const val ESCROW       = "escrow"
}
