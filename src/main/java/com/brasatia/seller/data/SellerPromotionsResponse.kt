/*
 * Pairs promotion totals with campaigns; missing fields decode to empty defaults.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerPromotionsResponse(
    val summary: SellerPromotionSummary = SellerPromotionSummary(),
    val campaigns: List<SellerPromotion> = emptyList()
)
