/*
 * One flat notification row; kind names the section it came from.
 */
package com.brasatia.seller.ui.notifications

data class SellerNotificationItem(
    val id: String,
    val title: String,
    val detail: String,
    val kind: String
)
