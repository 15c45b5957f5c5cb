/*
 * Serializable escrow payload; missing fields decode to a zero summary and no items.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class EscrowResponse(
    val summary: EscrowSummary = EscrowSummary(),
    val items: List<EscrowItem> = emptyList()
)
