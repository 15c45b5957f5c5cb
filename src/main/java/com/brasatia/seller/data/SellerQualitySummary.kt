/*
 * Serializable seller quality counts, each defaulting to zero when absent.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerQualitySummary(
    val openIssues: Int = 0,
    val auditsDue: Int = 0,
    val passRate: Int = 0,
)
