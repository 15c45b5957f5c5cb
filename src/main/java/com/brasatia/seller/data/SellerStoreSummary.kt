/*
 * Carries one store's summary for kotlinx serialization; the defaults let decoding fill in any
 * missing field.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerStoreSummary(
    val id: String = "",
    val factoryName: String = "",
    val location: String = "",
    val qualityScore: Double = 0.0,
    val kycStatus: String = ""
)
