/*
 * Serializable record of one inventory entry with its stock, price tiers and active group count.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * Decoding needs every field except priceTiers, which becomes an empty list when absent.
 */
@Serializable
data class SellerInventoryItem(
    val id: String,
    val productId: String,
    val name: String,
    val image: String,
    val stock: Int,
    val priceTiers: List<SellerInventoryTier> = emptyList(),
    val activeGroups: Int
)
