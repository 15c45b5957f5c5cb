/*
 * Serializable record of one seller promotion, where only id, name and status must be supplied.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization treats defaulted fields as optional, so they may be absent from decoded
 * input.
 */
@Serializable
data class SellerPromotion(
    val id: String,
    val name: String,
    val status: String,
    val spend: Double = 0.0,
    val discountPercent: Double? = null,
    val startDate: String? = null,
    val endDate: String? = null,
)
