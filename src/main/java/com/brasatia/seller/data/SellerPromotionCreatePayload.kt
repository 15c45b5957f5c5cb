package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerPromotionCreatePayload(
    val name: String,
    val productId: String? = null,
    val discountPercent: Double,
    val startDate: String? = null,
    val endDate: String? = null,
    val monthlyBudget: Double
)
