/*
 * Serializable promotion totals whose fields default to zero when missing.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerPromotionSummary(
    val activeCampaigns: Int = 0,
    val monthlySpend: Double = 0.0,
    val ctr: Double = 0.0
)
