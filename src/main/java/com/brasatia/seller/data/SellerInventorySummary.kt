/*
 * Holds inventory summary counts; each count defaults to zero when its key is absent from the
 * decoded input.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerInventorySummary(
    val totalSkus: Int = 0,
    val lowStock: Int = 0,
    val avgMoq: Int = 0,
    val activeGroups: Int = 0
)
