/*
 * Carries one serializable overview alert as a label and detail text.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerOverviewAlert(
    val label: String,
    val detail: String
)
