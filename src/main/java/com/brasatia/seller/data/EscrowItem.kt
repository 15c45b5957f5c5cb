/*
 * Serializable escrow entry; all six fields lack defaults, so decoding needs each one.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class EscrowItem(
    val id: String,
    val order: String,
    val amount: Double,
    val status: String,
    val paymentStatus: String,
    val paymentMethod: String
)
