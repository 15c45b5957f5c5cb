/*
 * Serializable payout payload pairing a summary with its payout items.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * Defaults let payloads lacking either field still decode.
 */
@Serializable
data class PayoutResponse(
    val summary: PayoutSummary = PayoutSummary(),
    val items: List<PayoutItem> = emptyList()
)
