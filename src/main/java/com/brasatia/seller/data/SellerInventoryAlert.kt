/*
 * Serializable alert pairing an item's id and name with its remaining count.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerInventoryAlert(
    val id: String,
    val name: String,
    val remaining: Int
)
