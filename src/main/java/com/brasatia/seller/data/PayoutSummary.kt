/*
 * Serializable holder of three payout amounts; each defaults to 0.0 when absent from decoded
 * input.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class PayoutSummary(
    val availableBalance: Double = 0.0,
    val scheduled: Double = 0.0,
    val completed: Double = 0.0,
)
