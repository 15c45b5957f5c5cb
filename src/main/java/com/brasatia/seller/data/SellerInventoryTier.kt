/*
 * Serializable price tier that pairs a quantity, kept as text, with a numeric price.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerInventoryTier(
    val qty: String,
    val price: Double
)
