/*
 * Serializable record of one seller quality issue; all four string fields must be present when
 * decoded.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerQualityIssue(
    val id: String,
    val title: String,
    val status: String,
    val severity: String,
)
