/*
 * Decodable response whose summary and issue list fall back to defaults when missing from the
 * input.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerQualityResponse(
    val summary: SellerQualitySummary = SellerQualitySummary(),
    val issues: List<SellerQualityIssue> = emptyList(),
)
