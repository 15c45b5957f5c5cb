/*
 * Serializable ticket record holding an identifier, subject line and status string.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerSupportTicket(
    val id: String,
    val subject: String,
    val status: String
)
