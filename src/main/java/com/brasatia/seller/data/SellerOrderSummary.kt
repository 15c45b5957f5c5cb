package com.brasatia.seller.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * A lightweight projection of an order as seen by the seller.
 */
@Serializable
data class SellerOrderSummary(
    val id: String,
    val buyerName: String,
    /** Buyer identifier, if known. */
    val buyerId: String? = null,
    val productId: String = "",
    val productName: String,
    /** Primary product image. */
    val image: String = "",
    /** All product images. */
    val images: List<String> = emptyList(),
    @JsonNames("qty")
    val quantity: Int,
    val status: String,
    val eta: String,
    val value: Double,
    val groupId: String,
)
