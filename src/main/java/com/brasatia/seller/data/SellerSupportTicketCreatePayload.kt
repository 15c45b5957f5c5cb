/*
 * Serializable single-field record holding the subject string for a support ticket.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerSupportTicketCreatePayload(
    val subject: String
)
