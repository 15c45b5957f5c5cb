/*
 * Serializable pair of one ticket and a ticket list; the list decodes as empty when absent.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerSupportTicketCreateResponse(
    val ticket: SellerSupportTicket,
    val tickets: List<SellerSupportTicket> = emptyList()
)
