/*
 * Serializable snapshot of one group: product, current versus target quantity, progress, status
 * and time left.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerGroupSummary(
    val id: String,
    val productName: String,
    val currentQty: Int,
    val targetQty: Int,
    val progress: Double,
    val status: String,
    val timeLeft: String
)
