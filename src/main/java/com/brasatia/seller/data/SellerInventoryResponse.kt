/*
 * Decodes a seller inventory payload; the defaults let a missing summary, item list or alert list
 * decode as empty.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerInventoryResponse(
    val summary: SellerInventorySummary = SellerInventorySummary(),
    val items: List<SellerInventoryItem> = emptyList(),
    val lowStockAlerts: List<SellerInventoryAlert> = emptyList()
)
